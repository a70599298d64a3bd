/*
 * Builds a block that selects the given proxy name in the fixed selector group.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private fun selectNodeBlock(
    name: String,
): suspend IClashManager.() -> Boolean = {
    patchSelector("\uD83D\uDD30 节点选择", name)
}
