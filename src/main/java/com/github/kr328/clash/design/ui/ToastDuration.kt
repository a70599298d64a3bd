/*
 * How long a toast stays on screen, as one of two lengths.
 */
package com.github.kr328.clash.design.ui

enum class ToastDuration {
    Short, Long
}
