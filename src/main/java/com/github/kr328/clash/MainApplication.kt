/*
 * Initializes ProfileManager with the application when the process starts.
 */
package com.github.kr328.clash

import android.app.Application
import com.github.kr328.clash.service.ProfileManager

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        ProfileManager.init(this)
    }
}
