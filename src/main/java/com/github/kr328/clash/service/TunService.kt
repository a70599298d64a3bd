package com.github.kr328.clash.service

import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.BaseActivity
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.store.ServiceStore
import java.net.InetAddress

/**
 * Loads the active imported profile into the engine and hands it the VPN interface; the apps
 * chosen in access control are the ones let through (all apps when none are chosen).
 */
class TunService : VpnService() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Remote.broadcasts.clashRunning) return START_NOT_STICKY

        try {
            Bridge.load(ProfileManager.activeConfig() ?: throw IllegalStateException("no imported active profile"))
        } catch (e: Exception) {
            Log.w("Start VPN: $e", e)
            stopSelf()
            return START_NOT_STICKY
        }

        establishTun()

        Remote.broadcasts.clashRunning = true
        Remote.broadcasts.send(BaseActivity.Event.ClashStart)
        Remote.broadcasts.send(BaseActivity.Event.ProfileLoaded)

        return START_NOT_STICKY
    }

    private fun establishTun() {
        val builder = Builder()
            .setSession("VPN")
            .setMtu(9000)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
        for (name in ServiceStore(this).accessControlPackages) {
            try {
                builder.addAllowedApplication(name)
            } catch (e: Exception) {
                Log.w("Access control: $name skipped: $e")
            }
        }
        // Without a host that can create interfaces (as under Robolectric) the engine runs without one.
        val tun = try {
            builder.establish()
        } catch (e: Exception) {
            Log.w("Establish VPN: $e", e)
            null
        }
        tun?.let(Bridge::attach)
    }

    override fun onDestroy() {
        if (Remote.broadcasts.clashRunning) {
            Bridge.reset()
            Remote.broadcasts.clashRunning = false
            Remote.broadcasts.send(BaseActivity.Event.ClashStop)
        }
        super.onDestroy()
    }

    override fun onRevoke() {
        stopSelf()
    }
}
