/*
 * Extension helpers that keep remote content shown on an activity current while it is started, and
 * open the announcement screen when DynamicConfig returns a non-empty announcement.
 */
package com.github.kr328.clash.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.kr328.clash.AnnouncementActivity
import com.github.kr328.clash.BaseActivity
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.login.DynamicConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * Ten minutes in milliseconds, the default interval passed to refreshContent.
 */
val RETURN_MIN_INTERVAL = TimeUnit.MINUTES.toMillis(10)

fun BaseActivity.keepRemoteContentFresh(
    returnMinInterval: Long = RETURN_MIN_INTERVAL,
    onUpdate: suspend () -> Unit,
) {
    lifecycleScope.launch {
        // The block restarts each time the activity reaches STARTED and is cancelled when it
        // stops, so returning to the screen refreshes again.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Show what is cached first, then refresh and show again
            onUpdate()
            DynamicConfig.refreshContent(this@keepRemoteContentFresh, returnMinInterval)
            onUpdate()
        }
    }
}

suspend fun AppCompatActivity.openAnnouncementFromBanner() {
    if (DynamicConfig.announcement(this).isNotEmpty()) startActivity(AnnouncementActivity::class.intent)
}
