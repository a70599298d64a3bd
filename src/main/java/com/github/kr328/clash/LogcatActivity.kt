package com.github.kr328.clash

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.design.LogcatDesign
import kotlinx.coroutines.isActive

/**
 * Shows the app's log records, newest first, and keeps adding new ones.
 */
class LogcatActivity : BaseActivity() {
    override suspend fun main() {
        val design = LogcatDesign(this, true)

        setContentDesign(design)

        val messages = ArrayList<String>()
        design.adapter.copy = messages

        val ticker = ticker(1000)

        while (isActive) {
            val records = synchronized(Log.messages) { Log.messages.drop(messages.size) }

            if (records.isNotEmpty()) {
                // Item 0 is the newest record; the reversed layout puts it at the bottom.
                messages.addAll(0, records.map { it.message }.reversed())
                design.adapter.notifyItemRangeInserted(0, records.size)
            }

            ticker.receive()
        }
    }
}
