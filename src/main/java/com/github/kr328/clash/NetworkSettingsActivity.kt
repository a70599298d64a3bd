package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.SettingsDesign
import com.onevms.app.R
import kotlinx.coroutines.isActive

/**
 * VPN settings; they lead to the choice of apps that go through the VPN.
 */
class NetworkSettingsActivity : BaseActivity() {
    override suspend fun main() {
        val design = SettingsDesign(this, listOf(getString(R.string.access_control)))

        setContentDesign(design)

        while (isActive) {
            design.requests.receive()
            startActivity(AccessControlActivity::class.intent)
        }
    }
}
