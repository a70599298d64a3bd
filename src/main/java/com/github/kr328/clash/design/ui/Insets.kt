package com.github.kr328.clash.design.ui

/**
 * Paddings in pixels that keep content clear of the system bars.
 */
class Insets(
    @JvmField val start: Int,
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int,
)
