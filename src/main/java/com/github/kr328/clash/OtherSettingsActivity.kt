/*
 * Single-entry settings screen that toggles the hide-app-icon flag in uiStore and relabels the
 * entry with the current state before each wait for a tap.
 */
package com.github.kr328.clash

import androidx.core.content.pm.ShortcutManagerCompat
import com.github.kr328.clash.design.SettingsDesign
import com.onevms.app.R
import kotlinx.coroutines.isActive

/**
 * More settings: whether the app's launcher shortcuts are hidden.
 */
class OtherSettingsActivity : BaseActivity() {
    override suspend fun main() {
        val design = SettingsDesign(this, listOf(getString(R.string.hide_app_icon)))

        setContentDesign(design)

        while (isActive) {
            val state = getString(if (uiStore.hideAppIcon) R.string.on else R.string.off)
            design.labels[0].setText("${getString(R.string.hide_app_icon)}: $state")
            design.requests.receive()
            // Any tap flips the flag, and only the switch to hidden removes the dynamic shortcuts.
            uiStore.hideAppIcon = !uiStore.hideAppIcon
            if (uiStore.hideAppIcon) ShortcutManagerCompat.removeAllDynamicShortcuts(this)
        }
    }
}
