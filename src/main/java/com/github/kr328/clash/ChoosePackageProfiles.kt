/*
 * Collects the profiles bound to the current account's email and keeps only the imported ones.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

suspend fun importedProfiles(manager: IProfileManager, activity: HomeActivity): List<Profile> {
    // Imported profiles bound to the current account.
    val uuids = activity.store.bindings(activity.store.email).values
    // UUIDs for which queryByUUID returns null are dropped before filtering.
    return uuids.mapNotNull { manager.queryByUUID(it) }.filter { it.imported }
}
