package com.github.kr328.clash.core.model

/**
 * One member of a group; [delay] is 0 before any check and 65535 when the node was unreachable.
 */
data class Proxy(val name: String, val title: String, val subtitle: String?, val type: String, val delay: Int)
