/*
 * Activates the profile at the given index; an out-of-range index throws.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun setActiveProfile(manager: IProfileManager, profiles: List<Profile>, index: Int) {
    manager.setActive(profiles[index])
}
