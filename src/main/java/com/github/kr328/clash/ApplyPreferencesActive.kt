/*
 * Asks the profile manager for its active profile, which may be null.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun queryActiveProfile(manager: IProfileManager): Profile? = manager.queryActive()
