/*
 * Declares the override slot enum, whose only slot is Session.
 */
package com.github.kr328.clash.core

object Clash {
    enum class OverrideSlot { Session }
}
