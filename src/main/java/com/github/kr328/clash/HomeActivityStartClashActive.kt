/*
 * Suspending block, run on a profile manager, that returns its active profile or null.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

private val startClashActiveBlock: suspend IProfileManager.() -> Profile? = {
    queryActive()
}
