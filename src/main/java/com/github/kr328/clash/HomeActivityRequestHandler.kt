/*
 * Routes each HomeDesign request to one action on HomeActivity. These actions toggle the service,
 * open screens, dismiss banners, switch the proxy mode, select a node, import or run a delay test.
 * Whether the service is running is read from Remote.broadcasts.clashRunning each time a request
 * is handled.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.HomeDesign
import com.github.kr328.clash.login.DynamicConfig
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.openAnnouncementFromBanner
import com.github.kr328.clash.util.stopClashService

class HomeActivityRequestHandler(
    private val activity: HomeActivity,
    private val design: HomeDesign
) {
    suspend fun handle(request: HomeDesign.Request) {
        // The trailing let makes this when an expression, so the compiler requires every Request
        // case to be handled.
        when (request) {
            HomeDesign.Request.ToggleStatus -> {
                // The toggle stops the service if it is running and starts it otherwise.
                if (Remote.broadcasts.clashRunning) {
                    activity.stopClashService()
                } else {
                    activity.startClash(design)
                }
            }
            HomeDesign.Request.OpenAccount -> {
                activity.startActivity(AccountActivity::class.intent)
            }
            HomeDesign.Request.OpenAnnouncement -> {
                activity.openAnnouncementFromBanner()
            }
            is HomeDesign.Request.DismissBanner -> {
                DynamicConfig.dismissedBanners.add(request.id)
            }
            is HomeDesign.Request.PatchMode -> {
                // The mode is always saved. Preferences are reapplied only while the service is
                // running, so otherwise the new mode just stays in the store.
                activity.store.mode = request.mode
                if (Remote.broadcasts.clashRunning) {
                    activity.applyPreferences()
                } else Unit
            }
            is HomeDesign.Request.SelectNode -> {
                activity.selectNode(design, request.name)
            }
            HomeDesign.Request.OpenDeepLinkImport -> {
                activity.choosePackage(design)
            }
            HomeDesign.Request.TestDelay -> {
                activity.testDelay(design)
            }
        }.let { }
    }
}
