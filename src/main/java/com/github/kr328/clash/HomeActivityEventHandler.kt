/*
 * Turns activity events into home-screen updates. Most events refresh the design, and one
 * reapplies preferences first.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.HomeDesign

class HomeActivityEventHandler(
    private val activity: HomeActivity,
    private val design: HomeDesign
) {
    suspend fun handle(event: BaseActivity.Event) {
        when (event) {
            BaseActivity.Event.ServiceRecreated, BaseActivity.Event.ClashStop,
            BaseActivity.Event.ClashStart, BaseActivity.Event.ProfileChanged -> {
                activity.refresh(design)
            }
            BaseActivity.Event.ProfileLoaded -> {
                activity.applyPreferences()
                activity.refresh(design)
            }
            else -> Unit
        }
    }
}
