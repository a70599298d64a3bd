/*
 * Queries two proxy groups by fixed names, both with default sorting, and returns them as a pair,
 * the manual group first.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager

private val queryNodesBlock: suspend IClashManager.() -> Pair<ProxyGroup, ProxyGroup> = {
    val manual = queryProxyGroup("\uD83D\uDD30 节点选择", ProxySort.Default)
    val auto = queryProxyGroup("♻️ 自动选择", ProxySort.Default)
    manual to auto
}
