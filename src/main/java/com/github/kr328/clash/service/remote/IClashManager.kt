/*
 * A suspending contract for querying and steering the engine. ClashManager implements it, and
 * withClash runs its calls on the IO dispatcher.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState

interface IClashManager {
    suspend fun queryTunnelState(): TunnelState
    suspend fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    suspend fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
    /**
     * The result is whatever Bridge.select answers.
     */
    suspend fun patchSelector(group: String, name: String): Boolean
    suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup
    suspend fun healthCheck(group: String)
    suspend fun queryTrafficTotal(): Long
}
