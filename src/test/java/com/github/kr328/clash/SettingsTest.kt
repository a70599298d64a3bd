/*
 * Robolectric tests for UI flows: launcher shortcuts, the per-app VPN choice, the log list, the
 * key/value dialog, and settings navigation. `open` drives an activity through setup, `idle`
 * drains the main looper in rounds, and `started` pops the next recorded service start. The
 * `AllowedApps` shadow records every package passed to `VpnService.Builder.addAllowedApplication`
 * in a companion list, which shows what reached the VPN. `Remote.broadcasts.clashRunning`,
 * `Log.messages` and `AllowedApps.seen` are global state, so tests set or clear them before
 * relying on them. The running flag is reset in a finally block.
 */
package com.github.kr328.clash

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.VpnService
import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.design.adapter.EditableTextMapAdapter
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.store.UiStore
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.withProfile
import com.onevms.app.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val tun = TunService::class.java.name

    /**
     * Twenty rounds of idling with 20 ms sleeps give other threads up to about 400 ms to post
     * their results back to the main looper.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    private fun <T : Activity> open(c: Class<T>, i: Intent? = null) = Robolectric.buildActivity(c, i).setup().get()
    /**
     * Each call consumes one recorded service start; it gives null when none is left.
     */
    private fun started() = shadowOf(app).nextStartedService?.component?.className

    @Implements(VpnService.Builder::class)
    class AllowedApps {
        @RealObject lateinit var real: VpnService.Builder
        /**
         * The real builder is still returned, so chained builder calls keep working while the name
         * is recorded.
         */
        @Implementation fun addAllowedApplication(name: String): VpnService.Builder = real.also { seen += name }
        /**
         * This list lives in the companion, so it outlives each shadow instance and must be
         * cleared before a count is checked.
         */
        companion object { val seen = mutableListOf<String>() }
    }

    @Test // Three shortcuts whose intents toggle/start/stop the service
    fun shortcutsControlTheService() {
        open(HomeActivity::class.java)
        // Sorting by rank puts the intents in the order toggle, start, stop, so indexes 0, 1 and 2
        // of `run` match them.
        val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app).sortedBy { it.rank }.map { it.intent }
        assertEquals(listOf(Intents.ACTION_TOGGLE_CLASH, Intents.ACTION_START_CLASH, Intents.ACTION_STOP_CLASH), shortcuts.map { it.action })
        assertTrue(shortcuts.all { it.component!!.className == ExternalControlActivity::class.java.name })
        fun run(i: Int) = open(ExternalControlActivity::class.java, shortcuts[i])
        // A null prepare result means no VPN consent is needed, so the start and toggle shortcuts
        // start the service directly.
        ShadowVpnService.setPrepareResult(null)
        assertTrue(run(0).isFinishing)
        assertEquals(tun, started())
        run(1); assertEquals(tun, started())
        run(2); assertEquals(tun, shadowOf(app).nextStoppedService.component!!.className)
        // Marks the service as running; start then records nothing and toggle records a stop. The
        // finally block resets the flag because other tests read it.
        Remote.broadcasts.clashRunning = true
        try {
            run(1); assertNull(started())
            run(0); assertEquals(tun, shadowOf(app).nextStoppedService.component!!.className)
        } finally {
            Remote.broadcasts.clashRunning = false
        }
        // A non-null prepare intent makes toggle ask for consent with startActivityForResult and
        // start no service yet.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val ext = run(0)
        val asked = shadowOf(ext).nextStartedActivityForResult
        assertEquals("android.net.vpn.PREPARE", asked.intent.action)
        assertNull(started())
        ShadowVpnService.setPrepareResult(null)
        // Prepare is reset to null before RESULT_OK is delivered; the test then expects the
        // service start and the activity to finish.
        shadowOf(ext).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertEquals(tun, started())
        assertTrue(ext.isFinishing)
    }

    @Test // The checked app is saved and the VPN service allows it
    @Config(shadows = [AllowedApps::class])
    fun accessControlChoiceReachesTheVpn() = runBlocking {
        val pkg = "com.example.browser"
        // Installs a package so that the access-control list has a row, tagged with the package
        // name, for it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        open(AccessControlActivity::class.java).window.decorView.findViewWithTag<CheckBox>(pkg).performClick()
        idle()
        // A second, fresh activity must show the box checked, so the choice was stored and not
        // only kept in the first view.
        assertTrue(open(AccessControlActivity::class.java).window.decorView.findViewWithTag<CheckBox>(pkg).isChecked)

        val uuid = withProfile { create(Profile.Type.File, "pkg") }
        // The config is written straight into the profile's pending directory, without the content
        // provider, before commit.
        File(ProfileManager.pendingDir(uuid), "config.yaml").writeText("mode: rule\n")
        withProfile { commit(uuid, null); setActive(queryByUUID(uuid)!!) }
        ShadowVpnService.setPrepareResult(null)
        app.startClashService()
        // Cleared just before the service is created, so only this service's builder calls are
        // counted; exactly one call with the package is expected.
        AllowedApps.seen.clear()
        val service = Robolectric.buildService(TunService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 0)
        assertEquals(listOf(pkg), AllowedApps.seen)
        service.destroy()
        idle()
    }

    @Test // Newest record first; a tap copies it and shows `copied`
    fun logsListNewestFirstAndCopyOnTap() {
        // Clearing first leaves only these two records, so the newest-first order is two then one.
        Log.messages.clear(); Log.w("first record"); Log.w("second record")
        val list = open(LogcatActivity::class.java).findViewById<RecyclerView>(R.id.recycler_list)
        idle()
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView as TextView
        assertEquals(listOf("second record", "first record"), listOf(row(0).text, row(1).text).map { it.toString() })
        Log.w("third record")
        // The main-looper clock moves on one second so that delayed work posted to it runs before
        // the third record is checked at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
        assertEquals("third record", row(0).text.toString())
        // With the third record at position 0, row 1 holds the second record, which the clipboard
        // must then contain.
        row(1).performClick()
        idle()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("second record", clip.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
    }

    @Test // OK appends the pair and notifies; cancel adds nothing
    fun keyValueDialogAppendsOnlyOnOk() {
        val host = open(MainActivity::class.java)
        val adapter = EditableTextMapAdapter(host, mutableListOf())
        val inserted = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Records only the start position of each insertion, so the list also shows how many
            // insertions were notified.
            override fun onItemRangeInserted(start: Int, count: Int) { inserted += start }
        })
        fun ask(): AlertDialog {
            // `appendKeyValue` is launched in the activity's scope; idling lets the dialog appear
            // before it is fetched as the latest dialog.
            host.launch { appendKeyValue(host, "Add", adapter) }
            idle()
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        ask().apply {
            findViewById<EditText>(R.id.key_field)!!.setText("k")
            findViewById<EditText>(R.id.value_field)!!.setText("v")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        assertEquals(listOf("k" to "v"), adapter.values)
        assertEquals(listOf(0), inserted)
        ask().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(1, adapter.values.size)
        // Cancel leaves one pair and notifies no further insertion.
        assertEquals(listOf(0), inserted)
    }

    @Test // Settings screens lead on; hiding the shortcuts is saved and removes the published ones
    fun settingsScreensLeadOnAndHideShortcuts() {
        // Clicks the first child of the content view's root ViewGroup, so each screen's first
        // entry is the one tested.
        fun tap(c: Class<out Activity>): Activity = open(c).also {
            idle()
            (it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
            idle()
        }
        assertEquals(AccessControlActivity::class.java.name,
            shadowOf(tap(NetworkSettingsActivity::class.java)).nextStartedActivity.component!!.className)
        assertEquals(LogcatActivity::class.java.name,
            shadowOf(tap(MainActivity::class.java)).nextStartedActivity.component!!.className)
        open(HomeActivity::class.java)
        // HomeActivity publishes the three shortcuts while the icon is not hidden.
        assertEquals(3, ShortcutManagerCompat.getDynamicShortcuts(app).size)
        // The first entry of this screen turns `hideAppIcon` on; its text then ends with the "on"
        // string and the published shortcuts are removed.
        val other = tap(OtherSettingsActivity::class.java)
        assertTrue(UiStore(app).hideAppIcon)
        assertTrue(other.findViewById<TextView>(R.id.text_view).text.endsWith(app.getString(R.string.on)))
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty())
        (other.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        idle()
        assertTrue(!UiStore(app).hideAppIcon)
        open(HomeActivity::class.java)
        assertEquals(3, ShortcutManagerCompat.getDynamicShortcuts(app).size)
    }
}
