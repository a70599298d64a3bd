/*
 * Holds a node's name, optional subtitle, delay and selected flag.
 */
package com.github.kr328.clash.design.model

data class HomeNode(
    @JvmField val name: String,
    @JvmField val subtitle: String?,
    @JvmField val delay: Int,
    @JvmField val selected: Boolean,
)
