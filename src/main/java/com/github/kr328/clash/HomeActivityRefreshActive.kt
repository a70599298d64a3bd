/*
 * Returns the active profile, or activates and returns the first imported profile among the bound
 * UUIDs, checked in set order; null if none qualifies.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

suspend fun IProfileManager.activeProfile(
    bound: Set<UUID>,
): Profile? {
    val active = queryActive()
    if (active != null) return active

    for (uuid in bound) {
        val p = queryByUUID(uuid)
        if (p != null && p.imported) {
            setActive(p)
            return p
        }
    }
    return null
}
