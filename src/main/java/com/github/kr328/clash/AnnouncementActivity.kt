/*
 * Shows the announcement design and hands keepRemoteContentFresh a block that refreshes it with
 * this screen's design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.AnnouncementDesign
import com.github.kr328.clash.util.keepRemoteContentFresh
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

class AnnouncementActivity : BaseActivity() {
    override suspend fun main() {
        val design = AnnouncementDesign(this)

        setContentDesign(design)

        keepRemoteContentFresh {
            refreshAnnouncement(this, design)
        }

        // Takes whichever of events or requests arrives first and ignores it, so neither unlimited
        // queue keeps growing.
        while (isActive) {
            select<Unit> {
                events.onReceive { }
                design.requests.onReceive { }
            }
        }
    }
}
