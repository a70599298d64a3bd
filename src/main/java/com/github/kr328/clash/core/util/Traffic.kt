package com.github.kr328.clash.core.util

import java.util.Locale

/**
 * A traffic amount packed into 32 bits: the top two bits give the unit (1024^0..3 bytes), the
 * lower 30 bits the amount in that unit. Returns the amount in bytes.
 */
fun scaleTraffic(value: Long): Long = (value and 0x3FFFFFFFL) shl (10 * ((value ushr 30) and 3L).toInt())

/**
 * Packs [bytes] the way [scaleTraffic] reads it.
 */
fun packTraffic(bytes: Long): Long {
    var amount = bytes.coerceAtLeast(0L)
    var unit = 0
    while (amount > 0x3FFFFFFFL && unit < 3) {
        amount = amount shr 10
        unit++
    }
    return (unit.toLong() shl 30) or amount.coerceAtMost(0x3FFFFFFFL)
}

fun trafficString(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = arrayOf("KiB", "MiB", "GiB", "TiB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}
