/*
 * Builds the log viewer screen, which lists log messages in a RecyclerView through
 * LogMessageAdapter below an app bar whose elevation follows the list. Tapping a message starts a
 * coroutine that copies the message text to the clipboard and shows a toast. The streaming flag is
 * passed to the layout and also sets the list's direction.
 */
package com.github.kr328.clash.design

import android.content.ClipData
import android.content.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.getSystemService
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.LogcatActivity
import com.github.kr328.clash.design.adapter.LogMessageAdapter
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.databinding.DesignLogcatBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.bindAppBarElevation
import com.github.kr328.clash.design.util.root
import com.onevms.app.R
import kotlinx.coroutines.launch

class LogcatDesign(
    context: LogcatActivity,
    val streaming: Boolean
) : Design<Unit>(context) {
    val binding = DesignLogcatBinding
        .inflate(LayoutInflater.from(context), context.root, false)

    // Clicking a message copies its text to the clipboard
    val adapter = LogMessageAdapter(context) {
        launch {
            val clipboard = ClipData.newPlainText("log_message", it.message)

            // If the clipboard service is unavailable, nothing is copied, but the toast below
            // still appears.
            context.getSystemService<ClipboardManager>()?.setPrimaryClip(clipboard)

            showToast(R.string.copied, ToastDuration.Long)
        }
    }

    override val root: View
        get() = binding.root

    init {
        // These assignments let expressions in the layout call back into this design and read the
        // streaming flag.
        binding.self = this
        binding.streaming = streaming

        binding.activityBarLayout.applyFrom(context)
        // Ties the app bar's elevation to the list's scroll position.
        binding.recyclerList.bindAppBarElevation(binding.activityBarLayout)
        binding.recyclerList.layoutManager = LinearLayoutManager(context).apply {
            // Only a streaming list is reversed, with adapter position 0 at the bottom; a
            // non-streaming log keeps the default top-down order.
            if (streaming) {
                reverseLayout = true
                stackFromEnd = true
            }
        }
        binding.recyclerList.adapter = adapter
    }
}
