/*
 * Runs the signed-in account screen: a user without a stored login is sent straight to the login
 * screen, and otherwise the account email is shown and design requests are handled in a loop until
 * the coroutine is cancelled. Requests open other settings screens, run a sync that logs in again
 * and reports imported profiles, count taps toward an advanced screen, or log out after
 * confirmation. Sync can clear the login through LoginSync, so the caller checks the store
 * afterwards and leaves through logout.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.AccountDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.login.LoginApi
import com.github.kr328.clash.login.LoginSync
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.util.stopClashService
import com.onevms.app.R
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

class AccountActivity : BaseActivity() {
    /**
     * Number of About taps in the current run, each within two seconds of the one before.
     */
    private var aboutTaps = 0
    /**
     * Elapsed-realtime milliseconds of the previous About tap.
     */
    private var lastAboutTap = 0L

    override suspend fun main() {
        val store = LoginStore(this)
        if (!store.loggedIn) {
            logout(store)
            return
        }

        val design = AccountDesign(this)
        design.setEmail(store.email)

        setContentDesign(design)

        while (isActive) {
            select<Unit> {
                // Activity events are received and discarded, so the select can wake on either
                // channel.
                events.onReceive { }
                design.requests.onReceive {
                    when (it) {
                        AccountDesign.Request.Sync -> {
                            // A Sync request is ignored while an earlier sync still has the design
                            // marked as processing.
                            if (!design.binding.processing) {
                                sync(design, store)
                                // The result of sync is not used here; the stored login state
                                // decides whether to leave the screen.
                                if (!store.loggedIn) logout(store)
                            }
                        }
                        AccountDesign.Request.OpenAnnouncement -> {
                            startActivity(AnnouncementActivity::class.intent)
                        }
                        AccountDesign.Request.OpenAccessControl -> {
                            startActivity(NetworkSettingsActivity::class.intent)
                        }
                        AccountDesign.Request.OpenOther -> {
                            startActivity(OtherSettingsActivity::class.intent)
                        }
                        AccountDesign.Request.TapAbout -> {
                            // Ten taps within two seconds of each other unlock the advanced screen
                            val now = SystemClock.elapsedRealtime()
                            // For example, taps 1.5 s apart raise the count to 2, and a tap 2.3 s
                            // after the previous one resets it to 1.
                            aboutTaps = if (now - lastAboutTap <= 2_000) aboutTaps + 1 else 1
                            lastAboutTap = now
                            if (aboutTaps >= 10) {
                                // The count resets before the dialog, so a declined confirm needs
                                // ten new taps.
                                aboutTaps = 0
                                if (design.requestAdvancedConfirm()) {
                                    startActivity(MainActivity::class.intent)
                                }
                            }
                        }
                        AccountDesign.Request.Logout -> {
                            if (design.requestLogoutConfirm()) logout(store)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the login call finished without throwing.
     */
    private suspend fun sync(design: AccountDesign, store: LoginStore): Boolean {
        // Without a stored password, sync cannot run, so the login and the account's profiles are
        // cleared and false is returned.
        val password = store.password ?: run {
            LoginSync.forceLogout(this)
            return false
        }
        design.setProcessing(true)
        try {
            val result = LoginSync.login(this, store.email, password)
            val imported = result.imported
            val failed = result.failed
            // With no imports and no failures, a no-package notice is shown; any failure wins over
            // a partial import; otherwise the imported count is shown.
            if (imported == 0 && failed.isEmpty()) {
                design.showToast(R.string.login_no_package, ToastDuration.Long)
            } else if (failed.isNotEmpty()) {
                design.showExceptionToast(getString(R.string.format_login_import_failed, failed.joinToString()))
            } else {
                design.showToast(getString(R.string.format_login_imported, imported), ToastDuration.Long)
            }
            return true
        } catch (e: LoginApi.AuthException) {
            // Only this exact server message clears the stored login and the account's profiles.
            // Other auth errors just show a toast and keep the session.
            if (e.message == "Email or Password Invalid") {
                LoginSync.forceLogout(this)
            } else {
                design.showExceptionToast(e.message ?: getString(R.string.login_server_error))
            }
        } catch (e: Exception) {
            Log.w("ClashMetaForAndroid", "Login sync: $e", e)
            design.showExceptionToast(getString(
                R.string.format_login_network_error,
                e.message ?: e.javaClass.simpleName,
            ))
        } finally {
            // Runs on every path after processing was set, including the exception paths.
            design.setProcessing(false)
        }
        return false
    }

    suspend fun logout(store: LoginStore) {
        // Stored data is cleared only for a logged-in store, and errors while clearing are logged
        // without stopping the exit to the login screen.
        if (store.loggedIn) {
            try {
                LoginStore(this@AccountActivity).logout()
                stopClashService()
                LoginSync.removeAccountProfiles(this@AccountActivity)
            } catch (e: Exception) {
                Log.w("ClashMetaForAndroid", "Logout: $e", e)
            }
        }
        stopClashService()
        // The flags clear the task, so Back does not return to this screen.
        startActivity(LoginActivity::class.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
