package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.SettingsDesign
import com.onevms.app.R
import kotlinx.coroutines.isActive

/**
 * The advanced screen behind the About taps; it leads to the logs.
 */
class MainActivity : BaseActivity() {
    override suspend fun main() {
        val design = SettingsDesign(this, listOf(getString(R.string.logs)))

        setContentDesign(design)

        while (isActive) {
            design.requests.receive()
            startActivity(LogcatActivity::class.intent)
        }
    }
}
