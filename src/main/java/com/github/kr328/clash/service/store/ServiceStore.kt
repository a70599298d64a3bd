package com.github.kr328.clash.service.store

import android.content.Context

class ServiceStore(context: Context) {
    private val prefs = context.getSharedPreferences("service", Context.MODE_PRIVATE)

    // Packages allowed through the VPN; empty means every app.
    var accessControlPackages: Set<String>
        get() = prefs.getStringSet("access_control_packages", emptySet())!!.toSet()
        set(value) = prefs.edit().putStringSet("access_control_packages", value).apply()
}
