/*
 * Answers engine queries from the Bridge's mode, loaded config and delay data. It keeps
 * configuration overrides per slot in memory under the object's lock. Patching an override also
 * pushes its mode, lowercased, to the Bridge.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

/**
 * The app's view of the engine; with no profile loaded there are no groups.
 */
object ClashManager : IClashManager {
    private val overrides = mutableMapOf<Clash.OverrideSlot, ConfigurationOverride>()

    /**
     * Matches Bridge.mode against the Mode names, ignoring case; first throws
     * NoSuchElementException when no name matches.
     */
    override suspend fun queryTunnelState() =
        TunnelState(TunnelState.Mode.entries.first { it.name.equals(Bridge.mode, ignoreCase = true) })

    override suspend fun queryOverride(slot: Clash.OverrideSlot) = synchronized(this) {
        overrides[slot]?.copy() ?: ConfigurationOverride()
    }

    override suspend fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) =
        synchronized(this) {
            overrides[slot] = configuration.copy()
            Bridge.modeOverride = configuration.mode?.name?.lowercase()
        }

    override suspend fun patchSelector(group: String, name: String) = Bridge.select(group, name)

    /**
     * When excludeNotSelectable is set, only groups of type "select" remain; with no loaded config
     * the list is empty.
     */
    override suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> =
        Bridge.config?.groups?.values.orEmpty()
            .filter { !excludeNotSelectable || it.type == "select" }
            .map { it.name }

    override suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val config = Bridge.config
        // No loaded config or an unknown group gives an empty placeholder group, not an error.
        val group = config?.groups?.get(name) ?: return ProxyGroup("", emptyList(), "")
        val proxies = group.members.map { member ->
            val sub = config.groups[member]
            // A member that names a group shows that group's current choice and type. Any other
            // member must be a node, or the !! throws.
            Proxy(member, member, sub?.now ?: config.nodes[member]?.type, sub?.type ?: config.nodes[member]!!.type, Bridge.delayOf(member))
        }
        return ProxyGroup(group.type, proxies, group.now)
    }

    override suspend fun healthCheck(group: String) = Bridge.healthCheck(group)

    override suspend fun queryTrafficTotal() = Bridge.trafficTotal()
}
