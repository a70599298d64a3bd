/*
 * Base for screen designs. A subclass supplies root, which BaseActivity.setContentDesign installs,
 * and its taps go into requests for the activity's loop to receive. Toasts switch to the main
 * dispatcher, so callers can show them from any coroutine context.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.Toast
import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.ui.ToastDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

/**
 * A screen: its view tree, the requests its taps send and the insets it is padded to.
 */
abstract class Design<R>(val context: Context) : CoroutineScope by MainScope() {
    abstract val root: View

    /**
     * Unlimited, so trySend from a click listener never fails for lack of room.
     */
    val requests: Channel<R> = Channel(Channel.UNLIMITED)

    @JvmField
    val surface = Surface()

    /**
     * Resolves the resource text, then shows it through the CharSequence overload.
     */
    suspend fun showToast(resId: Int, duration: ToastDuration = ToastDuration.Short) {
        showToast(context.getText(resId), duration)
    }

    suspend fun showToast(message: CharSequence, duration: ToastDuration = ToastDuration.Short) {
        // Android toasts must be made on a thread with a Looper, which the main dispatcher
        // provides.
        withContext(Dispatchers.Main) {
            val length = when (duration) {
                ToastDuration.Short -> Toast.LENGTH_SHORT
                ToastDuration.Long -> Toast.LENGTH_LONG
            }

            Toast.makeText(context, message, length).show()
        }
    }
}
