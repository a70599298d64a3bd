package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IClashManager
import org.json.JSONObject

suspend fun applyPreferencesTo(activity: HomeActivity, active: Profile, manager: IClashManager) {
    // Override the tunnel mode only when it differs from the stored preference.
    if (manager.queryTunnelState().mode != activity.store.mode) {
        // Fetching before patching keeps the other Session override fields.
        val o = manager.queryOverride(Clash.OverrideSlot.Session)
        o.mode = activity.store.mode
        manager.patchOverride(Clash.OverrideSlot.Session, o)
    }

    val node = "\ud83d\udd30 \u8282\u70b9\u9009\u62e9"
    // GLOBAL is pointed at the node group on every call, before the pending check.
    manager.patchSelector("GLOBAL", node)
    val profileId = active.uuid.toString()
    // A stored node choice for this profile is applied once, then removed from the pending set.
    if (!activity.store.pendingSelections.contains(profileId)) return
    val selections = activity.store.selectionsJson
    val proxy = JSONObject(selections).optString(profileId).takeIf { it.isNotEmpty() }
    if (proxy != null) {
        manager.patchSelector(node, proxy)
    }

    // Cleared even when no stored proxy was found, so the lookup is not retried.
    activity.store.pendingSelections = activity.store.pendingSelections - profileId
}
