/*
 * Wraps one tunnel mode: Direct, Global or Rule.
 */
package com.github.kr328.clash.core.model

data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule }
}
