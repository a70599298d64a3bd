/*
 * Builds the account screen from a data-bound layout and passes user actions on as Request values
 * through request(). It also offers suspending calls that update the bound fields and show
 * confirmation dialogs on the main thread. Each confirmation suspends its caller until the dialog
 * returns a yes or no answer.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.AccountActivity
import com.github.kr328.clash.design.databinding.DesignAccountBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.bindAppBarElevation
import com.github.kr328.clash.design.util.root
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.onevms.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class AccountDesign(context: AccountActivity) : Design<AccountDesign.Request>(context) {
    /**
     * These are the actions that request() pushes into the requests channel, so that a collector
     * can react to them.
     */
    enum class Request {
        Sync,
        OpenAnnouncement,
        OpenAccessControl,
        OpenOther,
        TapAbout,
        Logout,
    }

    val binding = DesignAccountBinding
        .inflate(LayoutInflater.from(context), context.root, false)

    override val root: View
        get() = binding.root

    init {
        // Gives the layout's binding expressions a reference to this design, so its click handlers
        // can reach request().
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.scrollRoot.bindAppBarElevation(binding.activityBarLayout)
    }

    fun request(request: Request) {
        // trySend does not suspend. Its result is ignored, so a request the channel cannot accept
        // is lost without any error.
        requests.trySend(request)
    }

    suspend fun setProcessing(value: Boolean) {
        // Bound fields must be set on the main thread, so callers on any dispatcher switch to it
        // here.
        withContext(Dispatchers.Main) {
            binding.processing = value
        }
    }

    suspend fun setEmail(value: String) {
        withContext(Dispatchers.Main) {
            binding.email = value
        }
    }

    suspend fun requestAdvancedConfirm(): Boolean {
        return withContext(Dispatchers.Main) {
            // Suspends until the dialog settles. The continuation is resumed at most once, with
            // true only for the continue button.
            suspendCancellableCoroutine<Boolean> { coroutine ->
                val dialog = MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.account_advanced)
                    .setMessage(R.string.advanced_warning)
                    .setCancelable(true)
                    .setPositiveButton(R.string.advanced_continue) { _, _ ->
                        coroutine.resume(true)
                    }
                    .setNegativeButton(R.string.advanced_exit) { _, _ -> }
                    .setOnDismissListener {
                        // After the positive button resumes with true, the dialog still dismisses,
                        // and the isCompleted check stops a second resume. The negative button,
                        // the back key or an outside tap reach only this listener and give false.
                        if (!coroutine.isCompleted) coroutine.resume(false)
                    }
                    .show()

                // Clearing the listener before cancel() stops the dismiss callback from resuming a
                // coroutine that is already cancelled.
                coroutine.invokeOnCancellation {
                    dialog.setOnDismissListener(null)
                    dialog.cancel()
                }
            }
        }
    }

    /**
     * Uses the same dialog pattern as requestAdvancedConfirm: OK gives true, and any other way of
     * closing the dialog gives false.
     */
    suspend fun requestLogoutConfirm(): Boolean {
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<Boolean> { coroutine ->
                val dialog = MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.logout)
                    .setMessage(R.string.logout_confirm)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        coroutine.resume(true)
                    }
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setOnDismissListener {
                        if (!coroutine.isCompleted) coroutine.resume(false)
                    }
                    .show()

                coroutine.invokeOnCancellation {
                    dialog.setOnDismissListener(null)
                    dialog.cancel()
                }
            }
        }
    }
}
