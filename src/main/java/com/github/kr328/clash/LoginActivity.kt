/*
 * Runs the login screen. If a stored login exists, it goes straight to the home screen. Otherwise
 * it removes account profiles, refreshes dynamic config in the background, shows the login design
 * and keeps its banner fresh. It then loops over activity events and design requests. Login
 * requests go through login(), which maps the sync result or exception to a toast or a password
 * error, and a successful login replaces the task with the home screen.
 */
package com.github.kr328.clash

import android.content.Intent
import android.util.Log
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.LoginDesign
import com.github.kr328.clash.design.LoginDesign.Request
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.login.DynamicConfig
import com.github.kr328.clash.login.LoginApi
import com.github.kr328.clash.login.LoginSync
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.util.RETURN_MIN_INTERVAL
import com.github.kr328.clash.util.keepRemoteContentFresh
import com.github.kr328.clash.util.openAnnouncementFromBanner
import com.onevms.app.R
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

class LoginActivity : BaseActivity() {
    /**
     * Returns true whenever LoginSync.login completes, even if nothing was imported or some
     * imports failed, since those cases only raise a toast. Any exception returns false.
     */
    private suspend fun login(design: LoginDesign, email: String, password: String): Boolean {
        design.setProcessing(true)
        try {
            val result = LoginSync.login(this@LoginActivity, email, password)
            if (result.imported == 0 && result.failed.isEmpty()) {
                design.showToast(R.string.login_no_package)
            } else if (result.failed.isNotEmpty()) {
                design.showExceptionToast(getString(R.string.format_login_import_failed, result.failed.joinToString()))
            }
            return true
        } catch (e: LoginApi.AuthException) {
            // Only this exact server message becomes an inline password error; any other auth
            // message, or a null one, goes to a toast.
            if (e.message == "Email or Password Invalid") {
                design.showPasswordError(getString(R.string.login_auth_failed))
            } else {
                design.showExceptionToast(e.message ?: getString(R.string.login_server_error))
            }
            return false
        } catch (e: Exception) {
            Log.w("ClashMetaForAndroid", "Login: $e", e)
            design.showExceptionToast(
                getString(R.string.format_login_network_error, e.message ?: e.javaClass.simpleName),
            )
            return false
        } finally {
            // Runs on every path, including the returns inside the catch blocks, so the design
            // never stays stuck in the processing state.
            design.setProcessing(false)
        }
    }

    override suspend fun main() {
        val store = LoginStore(this)
        if (store.loggedIn) {
            // The new-task and clear-task flags drop this activity from the back stack, so Back
            // from home does not return to login.
            startActivity(
                HomeActivity::class.intent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            )
            finish()
            return
        }

        try {
            // A failure here is only logged, so the login screen still opens.
            LoginSync.removeAccountProfiles(this)
        } catch (e: Exception) {
            Log.w("ClashMetaForAndroid", "Remove account profiles: $e", e)
        }

        // Refresh dynamic config in the background
        launch {
            try {
                DynamicConfig.refreshAll(this@LoginActivity)
            } catch (e: Exception) {
                com.github.kr328.clash.common.log.Log.w("Dynamic config: $e")
            }
        }

        val design = LoginDesign(this)
        // Prefills the email field only when a non-empty email was saved earlier.
        store.lastEmail.takeIf { it.isNotEmpty() }?.let { design.setEmail(it) }
        setContentDesign(design)

        keepRemoteContentFresh(RETURN_MIN_INTERVAL) {
            refreshLoginBanner(this, design)
        }

        while (isActive) {
            select<Unit> {
                // Activity events are consumed without action; they only let the loop go round
                // again.
                events.onReceive { }
                design.requests.onReceive {
                    when (it) {
                        Request.OpenAnnouncement -> {
                            openAnnouncementFromBanner()
                        }
                        is Request.DismissBanner -> {
                            DynamicConfig.dismissedBanners.add(it.id)
                        }
                        is Request.Login -> {
                            // On failure the loop keeps running, so the user can correct the input
                            // and retry.
                            if (login(design, it.email, it.password)) {
                                startActivity(
                                    HomeActivity::class.intent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                )
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }
}
