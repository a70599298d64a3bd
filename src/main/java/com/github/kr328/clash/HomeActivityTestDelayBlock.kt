/*
 * Block that runs a health check on the fixed selector group.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

private val testDelayBlock: suspend IClashManager.() -> Unit = {
    healthCheck("\uD83D\uDD30 节点选择")
}
