/*
 * Refreshes the dynamic config and runs login sync, then refreshes the home design if still logged
 * in, and otherwise stops the service and opens the login screen in a cleared task.
 */
package com.github.kr328.clash

import android.content.Intent
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.HomeDesign
import com.github.kr328.clash.login.DynamicConfig
import com.github.kr328.clash.login.LoginSync
import com.github.kr328.clash.util.stopClashService

suspend fun afterLoginSync(activity: HomeActivity, design: HomeDesign) {
    // Sync failures are only logged, so the login check below still runs.
    try {
        DynamicConfig.refreshAll(activity)
        LoginSync.syncIfNeeded(activity)
    } catch (e: Exception) { Log.w("Login sync: $e") }
    if (activity.store.loggedIn) {
        activity.refresh(design)
    } else {
        // logged out: stop existing service and show login page
        activity.stopClashService()
        activity.startActivity(LoginActivity::class.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        activity.finish()
    }
}
