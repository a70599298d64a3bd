/*
 * Lists log texts as padded, full-width TextViews built in code with no layout file. The adapter
 * only reads copy; callers such as LogcatActivity assign their own list, change it and send the
 * matching notify calls.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.log.LogMessage

/**
 * Lists log message texts; callers change [copy] and notify.
 */
class LogMessageAdapter(
    private val context: Context,
    private val onClick: (LogMessage) -> Unit,
) : RecyclerView.Adapter<LogMessageAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Replaced by the caller's list; LogcatActivity inserts at index 0 and then calls
     * notifyItemRangeInserted.
     */
    var copy: List<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * 12dp in pixels: at density 2.0 this is 24 px on each side.
         */
        val padding = (context.resources.displayMetrics.density * 12).toInt()
        val view = TextView(context).apply {
            // Fills the list's width and grows in height with the text.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            setPadding(padding, padding, padding, padding)
        }

        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = copy[position]

        holder.text.text = message
        // Rows hold only the text, so the record handed on carries no level or time.
        holder.text.setOnClickListener { onClick(LogMessage("", message, 0)) }
    }

    override fun getItemCount(): Int = copy.size
}
