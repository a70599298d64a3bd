package com.github.kr328.clash.common.log

import android.util.Log as AndroidLog

data class LogMessage(val level: String, val message: String, val time: Long)

/**
 * The app's log: each record goes to logcat and is kept for the log screen.
 */
object Log {
    private const val TAG = "ClashMetaForAndroid"

    val messages: MutableList<LogMessage> = java.util.Collections.synchronizedList(ArrayList())

    fun w(message: String, throwable: Throwable? = null) {
        AndroidLog.w(TAG, message, throwable)
        messages += LogMessage("WARN", message, System.currentTimeMillis())
    }
}
