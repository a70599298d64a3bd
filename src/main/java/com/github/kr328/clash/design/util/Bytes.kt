package com.github.kr328.clash.design.util

import java.util.Locale

private val UNITS = listOf("B", "KB", "MB", "GB", "TB")

/** A byte count in 1024-based units, for example 1536 -> "1.50 KB". */
fun Long.toBytesString(): String {
    var value = toDouble()
    var unit = 0

    while (value >= 1024 && unit < UNITS.lastIndex) {
        value /= 1024
        unit++
    }

    return if (unit == 0) "$this B" else String.format(Locale.US, "%.2f %s", value, UNITS[unit])
}
