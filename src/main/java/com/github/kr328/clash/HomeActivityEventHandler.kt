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
        // Dispatches on the declaration position of the event
        when (event.ordinal) {
            // These numbers are enum declaration positions, so reordering BaseActivity.Event
            // changes which events land in each branch.
            0, 1, 3, 4, 6 -> {
                activity.refresh(design)
            }
            5 -> {
                activity.applyPreferences()
                activity.refresh(design)
            }
            else -> Unit
        }
    }
}
