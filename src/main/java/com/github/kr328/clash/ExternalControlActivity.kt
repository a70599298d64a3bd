/*
 * Handles the toggle, start and stop actions with no UI of its own. Branches that need no
 * permission screen fall through to finish. start either finishes itself or waits for the
 * permission result in onActivityResult.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService

/**
 * Runs the shortcut actions: toggle, start or stop the service, then finishes.
 */
class ExternalControlActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when (intent.action) {
            // The return skips the finish below, because start decides when to finish.
            Intents.ACTION_TOGGLE_CLASH ->
                if (Remote.broadcasts.clashRunning) stopClashService() else return start()
            // When the service is already running, nothing is done and the activity finishes.
            Intents.ACTION_START_CLASH ->
                if (!Remote.broadcasts.clashRunning) return start()
            Intents.ACTION_STOP_CLASH -> stopClashService()
        }

        finish()
    }

    private fun start() {
        // The VPN permission screen comes first when the system asks for it.
        val request = startClashService() ?: return finish()

        startActivityForResult(request, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After approval the service is started again; a refusal starts nothing.
        if (resultCode == RESULT_OK) startClashService()

        finish()
    }
}
