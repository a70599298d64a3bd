/*
 * Keeps the hide-app-icon choice in the "ui" preferences; it reads false until set.
 */
package com.github.kr328.clash.store

import android.content.Context

class UiStore(context: Context) {
    private val prefs = context.getSharedPreferences("ui", Context.MODE_PRIVATE)

    var hideAppIcon: Boolean
        get() = prefs.getBoolean("hide_app_icon", false)
        set(value) = prefs.edit().putBoolean("hide_app_icon", value).apply()
}
