/*
 * Robolectric tests of the account screen and of the daily re-login. Each test starts the local
 * server from startStandIns, logs in through LoginSync, and stops the server in finally even when
 * an assertion fails. Clicks go to the generated binding's views, and waits poll the main looper
 * until a condition holds. Every activity start is drained with started(), so each later assertion
 * sees only the launches made since the previous drain.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.kr328.clash.design.databinding.DesignAccountBindingImpl
import com.github.kr328.clash.login.LoginSync
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.stub.startStandIns
import com.github.kr328.clash.util.withProfile
import com.onevms.app.R
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(until: () -> Boolean) {
        // Runs pending main-looper tasks up to 300 times with 20 ms sleeps between them, about 6 s
        // at most. It returns as soon as until holds. It never fails on timeout, so the assertion
        // that follows reports the problem. idle { true } flushes the looper exactly once.
        for (i in 0 until 300) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) }
    }

    /**
     * Pops started intents until none is left, so the queue is empty afterwards.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Casts the latest dialog to the androidx AlertDialog; any other dialog type makes the cast
     * throw.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    // E-mail shown, Sync toast, entries open their screens, ten About taps within 2 s unlock MainActivity, Logout cleans up.
    @Test
    fun accountScreenSyncsUnlocksAndLogsOut() {
        val server = startStandIns()
        try {
            runBlocking { LoginSync.login(app, "demo@example.com", "demo-pass") }
            val a = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
            idle { a.findViewById<View>(R.id.scroll_root) != null }
            // The content root's tag holds the generated binding, and its mboundView fields are
            // the views clicked below.
            val b = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).tag as DesignAccountBindingImpl
            assertEquals("demo@example.com", b.mboundView2.findViewById<TextView>(R.id.text_view).text.toString())

            b.mboundView3.performClick()
            // The expected toast is format_login_imported filled with 2, the package count this
            // login is expected to import.
            val imported = a.getString(R.string.format_login_imported, 2)
            idle { ShadowToast.getTextOfLatestToast() == imported }
            assertEquals(imported, ShadowToast.getTextOfLatestToast())

            // Each click is followed by one looper flush, so the three screens are started in
            // click order.
            for (v in listOf(b.mboundView4, b.mboundView5, b.mboundView6)) { v.performClick(); idle { true } }
            // started() yields the drained intents newest first, and reversed() restores click
            // order for the comparison.
            assertEquals(listOf(AnnouncementActivity::class, NetworkSettingsActivity::class, OtherSettingsActivity::class)
                .map { it.java.name }, started().reversed().map { it.component!!.className })

            // Nine taps, then 2001 ms of looper time to pass the 2 s window, then nine more. If
            // the count carried over, the tenth tap overall would already have opened the dialog,
            // so the null check proves the window resets.
            repeat(9) { b.mboundView7.performClick(); idle { true } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
            repeat(9) { b.mboundView7.performClick(); idle { true } }
            assertNull(ShadowDialog.getLatestDialog())
            // This is the tenth tap inside a fresh window, which opens the confirmation dialog.
            b.mboundView7.performClick()
            idle { ShadowDialog.getLatestDialog() != null }
            confirm()
            idle { true }
            // Comparing against a one-element list also checks that no other activity was started
            // alongside MainActivity.
            assertEquals(listOf(MainActivity::class.java.name), started().map { it.component!!.className })

            // Logout is confirmed through the same dialog helper. It must stop TunService, clear
            // the login flag, delete every profile and start LoginActivity.
            b.mboundView8.performClick()
            idle { ShadowDialog.getLatestDialog()?.isShowing == true }
            confirm()
            idle { a.isFinishing }
            assertEquals(TunService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            assertFalse(LoginStore(app).loggedIn)
            assertEquals(emptyList<Any>(), runBlocking { withProfile { queryAll() } })
            // single() fails if the logout started anything besides the login screen.
            val login = started().single()
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            // CLEAR_TASK is required so that no earlier screen remains beneath the login screen.
            assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        } finally {
            server.stop(0)
        }
    }

    // Home re-logs in once 24 h have passed; a rejected password then forces logout to Login, as on Sync.
    @Test
    fun dailySyncReloginsAndForcesLogout() {
        val server = startStandIns()
        try {
            runBlocking { LoginSync.login(app, "demo@example.com", "demo-pass") }
            val store = LoginStore(app)
            // 25 h ago is one hour past the 24 h limit, so starting HomeActivity triggers a
            // re-login that writes a new syncedAt.
            val old = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)
            store.syncedAt = old
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            idle { store.syncedAt != old }
            // Only a timestamp written after the re-login can exceed old plus 24 h, because old is
            // 25 h in the past.
            assertTrue(store.syncedAt > old + TimeUnit.HOURS.toMillis(24))
            // Drains what the first Home start launched, so the later search sees only launches
            // from the forced logout.
            started()

            // A password the server rejects, together with an expired syncedAt, makes the next
            // Home start re-login and fail, which must log out and finish Home.
            store.password = "changed"
            store.syncedAt = old
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            idle { home.isFinishing }
            assertFalse(store.loggedIn)
            assertEquals(emptyList<Any>(), runBlocking { withProfile { queryAll() } })
            // A predicate is used because Home may start other activities besides LoginActivity.
            val login = started().single { it.component?.className == LoginActivity::class.java.name }
            assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

            // Sync on the account screen with the rejected password also removes the profiles.
            runBlocking { LoginSync.login(app, "demo@example.com", "demo-pass") }
            store.password = "changed"
            val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
            idle { account.findViewById<View>(R.id.scroll_root) != null }
            (account.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).tag as DesignAccountBindingImpl).mboundView3.performClick()
            // The rejected Sync must finish the account screen and clear the same state that the
            // Home path clears.
            idle { account.isFinishing }
            assertFalse(store.loggedIn)
            assertEquals(emptyList<Any>(), runBlocking { withProfile { queryAll() } })
        } finally {
            server.stop(0)
        }
    }
}
