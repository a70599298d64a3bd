/*
 * Robolectric tests of HomeActivity for a logged-in account. The tests cover the node list,
 * package choice, connecting through the VPN permission flow, mode switching, delay tests, the
 * traffic ticker and disconnect. loggedIn starts the local server, logs in, opens Home and waits
 * until it settles. It destroys Home and stops the server afterwards, whatever the block does. The
 * view helpers read the UI only through view classes, texts and tree position, with no view ids
 * for rows. The tall screen qualifier likely keeps the whole node list laid out at once.
 */
package com.github.kr328.clash

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.view.LargeActionCard
import com.github.kr328.clash.login.LoginSync
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.stub.startStandIns
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.google.android.material.card.MaterialCardView
import com.onevms.app.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * auto and main are group names exactly as the generated config writes them. They are compared
     * as raw strings.
     */
    private val auto = "♻️ 自动选择"
    private val main = "\uD83D\uDD30 节点选择"
    /**
     * The Standard package's node names in display order, with the auto group first.
     */
    private val standard = listOf(auto, "香港 Hy2", "日本 AnyTLS", "新加坡 TUIC", "美国 Reality", "德国 WS", "本机 VMess")

    /**
     * Advances looper time by 20 ms up to 100 times, with 10 ms real sleeps so background work can
     * land. The default until never holds, so a bare idle() always runs all 100 rounds, which is
     * 2000 ms of looper time.
     */
    private fun idle(until: () -> Boolean = { false }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10)
            if (until()) return
        }
    }

    /**
     * Depth-first search that tests a view before its children and returns the first view of class
     * c that satisfies p. It returns null when nothing matches.
     */
    private fun <T : View> find(v: View, c: Class<T>, p: (T) -> Boolean = { true }): T? =
        if (c.isInstance(v) && p(c.cast(v)!!)) c.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c, p) } }

    /**
     * Collects texts depth-first in child order. Any TextView subclass, such as a RadioButton,
     * contributes its own text and is not searched further.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Finds the TextView whose text equals name and climbs two parents to the row. !! throws if no
     * node has that name.
     */
    private fun row(a: Activity, name: String) = find(a.findViewById(R.id.node_list), TextView::class.java) { it.text == name }!!.parent.parent as ViewGroup
    /**
     * Keeps the second of every four texts. This relies on each node row contributing exactly four
     * texts with the name second; one extra or missing text shifts every later name.
     */
    private fun nodes(a: Activity) = texts(a.findViewById(R.id.node_list)).chunked(4).map { it[1] }
    /**
     * A row counts as checked when its first child, a RadioButton, is checked.
     */
    private fun checked(a: Activity) = nodes(a).filter { (row(a, it).getChildAt(0) as RadioButton).isChecked }
    /**
     * Matches the connect card in both states by either of its two labels.
     */
    private fun card(a: Activity) = find(a.window.decorView, MaterialCardView::class.java) { "Tap to connect" in texts(it) || "Connected" in texts(it) }!!
    private fun shown(a: Activity) = texts(a.window.decorView)

    private fun loggedIn(email: String, block: (ActivityController<HomeActivity>) -> Unit) {
        val server = startStandIns()
        var home: ActivityController<HomeActivity>? = null
        try {
            // The password is the e-mail's local part plus -pass, so the demo account logs in with
            // demo-pass.
            runBlocking { LoginSync.login(app, email, "${email.substringBefore('@')}-pass") }
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            home = Robolectric.buildActivity(HomeActivity::class.java).setup()
            // Waits for the Disconnected state, then runs one full idle() so that remaining
            // asynchronous loads finish before the block runs.
            idle { shown(home.get()).contains("Disconnected") }
            idle()
            block(home)
        } finally {
            home?.destroy()
            server.stop(0)
        }
    }

    @Test // Offline nodes, saved choice pending, package info clamped at zero, delay test refused
    fun offlineHomeShowsPackageNodesAndSavedChoice() = loggedIn("demo@example.com") { home ->
        val a = home.get()
        idle { nodes(a).isNotEmpty() }
        assertEquals(standard, nodes(a))
        // With no saved choice, only the auto group is checked.
        assertEquals(listOf(auto), checked(a))
        assertTrue(shown(a).containsAll(listOf("Standard", "95.00 GB remaining / 2030-12-31", "Tap to connect", auto)))

        // Picking a node while disconnected is stored as one pending selection. The connect test
        // later checks that it is applied once the core has loaded.
        row(a, "日本 AnyTLS").performClick()
        idle { checked(a) == listOf("日本 AnyTLS") }
        assertEquals(listOf("日本 AnyTLS"), checked(a))
        assertTrue(shown(a).contains("日本 AnyTLS") && LoginStore(a).pendingSelections.size == 1)

        // A delay test while disconnected only shows the home_test_after_connect toast.
        find(a.window.decorView, ImageView::class.java) { it.contentDescription == a.getString(R.string.home_test_delay) }!!.performClick()
        idle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.home_test_after_connect), ShadowToast.getTextOfLatestToast())

        val store = LoginStore(a)
        // Takes the first package key in packagesJson.
        val uuid = store.packagesJson.let { JSONObject(it).keys().next() }
        // 200L shl 30 is 200 GiB, or 214748364800 bytes, which is well above the 95.00 GB shown as
        // remaining. The remaining figure must therefore clamp to 0 B instead of going negative.
        store.packagesJson = JSONObject(store.packagesJson).apply { getJSONObject(uuid).put("usage", 200L shl 30) }.toString()
        // A new Home instance reads the edited JSON. Its check of the saved choice shows that the
        // pending selection survives recreation.
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle { "0 B remaining / 2030-12-31" in shown(again.get()) && nodes(again.get()).isNotEmpty() }
        assertTrue("0 B remaining / 2030-12-31" in shown(again.get()))
        assertEquals(listOf("日本 AnyTLS"), checked(again.get()))
        again.destroy()
    }

    @Test // Single-choice dialog of the account's packages; the choice becomes active
    fun choosePackageSwitchesActiveProfile() = loggedIn("demo@example.com") { home ->
        val a = home.get()
        // The package card opens a single-choice dialog listing the account's packages, with the
        // active one, Standard, checked at position 0.
        find(a.window.decorView, LargeActionCard::class.java)!!.performClick()
        idle { ShadowDialog.getLatestDialog() != null }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Standard", "Lite"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        assertEquals(0, list.checkedItemPosition)
        // Clicks position 1 with id 1, which is Lite. That makes Lite the active profile and
        // shrinks the node list to two entries.
        list.performItemClick(list.getChildAt(1), 1, 1)
        idle { "Lite" in shown(a) && nodes(a).size == 2 }
        assertEquals(listOf(auto, "本机 Lite"), nodes(a))
        assertTrue("10.00 GB remaining / Never expires" in shown(a))
        assertEquals("Lite", runBlocking { withProfile { queryActive() } }!!.name)
    }

    @Test // Without an imported package both the package card and connect hint to import
    fun accountWithoutPackagesHintsToImport() = loggedIn("empty@example.com") { home ->
        val a = home.get()
        // An account without packages shows No package. Both the package card and the connect card
        // then answer with home_no_package_hint.
        assertTrue("No package" in shown(a))
        for (view in listOf(find(a.window.decorView, LargeActionCard::class.java)!!, card(a))) {
            ShadowToast.reset()
            view.performClick()
            idle { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(a.getString(R.string.home_no_package_hint), ShadowToast.getTextOfLatestToast())
        }
        // No VPN permission request may have been started for such an account.
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }

    @Test // VPN permission round trip, pending choice applied on ProfileLoaded, mode, node, delays, ticker, stop
    fun connectRunsCoreWithPendingChoiceThenModeDelayTickerStop() = loggedIn("demo@example.com") { home ->
        val a = home.get()
        idle { nodes(a).isNotEmpty() }
        row(a, "本机 VMess").performClick()
        idle { checked(a) == listOf("本机 VMess") }
        card(a).performClick()
        idle { shadowOf(a).peekNextStartedActivityForResult() != null }
        // A cancelled VPN permission result must not start the service.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(shadowOf(app).nextStartedService)
        // checkActivities(true) makes starting an unresolvable intent throw. Paired with the
        // made-up prepare intent, this drives Home into the unable_to_start_vpn toast.
        shadowOf(app).checkActivities(true)
        ShadowVpnService.setPrepareResult(Intent("no.such.VPN_DIALOG"))
        card(a).performClick()
        idle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.unable_to_start_vpn), ShadowToast.getTextOfLatestToast())
        // Turning the check off again lets the next permission request start normally.
        shadowOf(app).checkActivities(false)

        card(a).performClick()
        idle { shadowOf(a).peekNextStartedActivityForResult() != null }
        // A null prepare result counts as already granted once RESULT_OK arrives.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle { shadowOf(app).peekNextStartedService() != null }
        // The recorded service intent is run by hand, since Robolectric only records startService
        // without creating the service.
        val service = Robolectric.buildService(TunService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 0)
        try {
            // After the core loads, the pending choice is applied and cleared, and the main
            // group's current node is the one picked while offline.
            idle { LoginStore(a).pendingSelections.isEmpty() && checked(a) == listOf("本机 VMess") }
            assertTrue(Remote.broadcasts.clashRunning && LoginStore(a).pendingSelections.isEmpty())
            assertEquals("本机 VMess", runBlocking { withClash { queryProxyGroup(main, ProxySort.Default).now } })
            assertEquals(listOf("本机 VMess"), checked(a))
            assertTrue("vmess" in texts(row(a, "本机 VMess")))

            // Global mode is applied as a session override. Switching back to Rule is also written
            // to LoginStore.mode.
            a.findViewById<View>(R.id.mode_global).performClick()
            idle { runBlocking { withClash { queryTunnelState().mode } } == TunnelState.Mode.Global }
            assertEquals(TunnelState.Mode.Global, runBlocking { withClash { queryOverride(Clash.OverrideSlot.Session).mode } })
            a.findViewById<View>(R.id.mode_rule).performClick()
            idle { runBlocking { withClash { queryTunnelState().mode } } == TunnelState.Mode.Rule }
            assertEquals(TunnelState.Mode.Rule, LoginStore(a).mode)

            row(a, auto).performClick()
            idle { checked(a) == listOf(auto) }
            // Right after the auto group is chosen, its label shows (testing) until a delay test
            // picks a node.
            assertTrue("$auto (testing)" in shown(a))
            assertEquals(auto, runBlocking { withClash { queryProxyGroup(main, ProxySort.Default).now } })

            find(a.window.decorView, ImageView::class.java) { it.contentDescription == a.getString(R.string.home_test_delay) }!!.performClick()
            // The third child of a row holds the delay, and the wait ends once it reads in ms.
            idle { (row(a, "本机 VMess").getChildAt(2) as TextView).text.endsWith(" ms") }
            assertEquals(View.GONE, find(a.window.decorView, ProgressBar::class.java)!!.visibility)
            // After the test the progress bar is gone, and the auto label names the node that the
            // test picked.
            assertTrue(shown(a).contains("$auto (本机 VMess)"))

            // 3000 bytes fed through Bridge.attach show as 2.9 KiB, because 3000 / 1024 ≈ 2.93.
            val traffic = File.createTempFile("tun", null).apply { writeBytes(ByteArray(3000)) }
            Bridge.attach(ParcelFileDescriptor.open(traffic, ParcelFileDescriptor.MODE_READ_ONLY))
            idle { "2.9 KiB forwarded" in shown(a) }
            assertTrue("2.9 KiB forwarded" in shown(a))

            // Tapping the card while connected stops TunService. The service is destroyed by hand,
            // after which Home returns to the disconnected list.
            card(a).performClick()
            var stopped: Intent? = null
            idle { shadowOf(app).nextStoppedService.also { stopped = it } != null }
            assertEquals(TunService::class.java.name, stopped?.component?.className)
            service.destroy()
            idle { "Tap to connect" in shown(a) }
            assertEquals(standard, nodes(a))
            assertFalse(Remote.broadcasts.clashRunning)
        } finally {
            // Destroys the service only if the test stopped before its own destroy call, so it is
            // never destroyed twice.
            if (Remote.broadcasts.clashRunning) service.destroy()
        }
    }
}
