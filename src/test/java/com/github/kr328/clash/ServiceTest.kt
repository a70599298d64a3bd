/*
 * Robolectric tests that run a profile through the profile service and the VPN service and then
 * query the running engine. `import` creates a File profile, writes YAML into it through the files
 * provider and commits it; a commit error escapes to the caller. The first test activates the
 * profile and starts `TunService` from the start intent Robolectric recorded. It then checks the
 * broadcast events, changes a selector and the session override, and stops the service. The second
 * test checks that configs which fail to commit leave no imported profile behind.
 */
package com.github.kr328.clash

import android.app.Application
import android.os.Looper
import android.provider.DocumentsContract
import com.github.kr328.clash.common.constants.Authorities
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val main = "\uD83D\uDD30 节点选择"
    private val auto = "♻️ 自动选择"

    /**
     * The test expects `queryProxyGroupNames(true)` to return the two select groups, main and
     * GLOBAL, and to leave out the url-test group.
     */
    private val config = """
        mode: rule
        proxies:
          - { name: "open", type: vless, server: localhost, port: 1 }
          - { name: "closed", type: vless, server: localhost, port: 2 }
        proxy-groups:
          - { name: "$main", type: select, proxies: ["$auto", open, closed] }
          - { name: "$auto", type: url-test, proxies: [open, closed] }
          - { name: GLOBAL, type: select, proxies: ["$main", DIRECT] }
    """.trimIndent()

    private suspend fun import(content: String): UUID {
        val uuid = withProfile { create(Profile.Type.File, "pkg") }
        val uri = DocumentsContract.buildDocumentUri(Authorities.FILES_PROVIDER, "$uuid/config.yaml")
        // Mode "rwt" truncates the file, so the written text replaces any earlier content; `!!`
        // fails the test if the provider gives no stream.
        app.contentResolver.openOutputStream(uri, "rwt")!!.use { it.write(content.toByteArray()) }
        withProfile { commit(uuid, null) }
        return uuid
    }

    @Test
    fun importedProfileRunsInTheEngine() = runBlocking {
        val uuid = import(config)
        val profile = withProfile { queryByUUID(uuid)!! }
        assertTrue(profile.imported)
        withProfile { setActive(profile) }

        val events = mutableListOf<BaseActivity.Event>()
        // The listener is added before the service starts, so `ClashStart` is captured.
        Remote.broadcasts.addListener { events += it }
        ShadowVpnService.setPrepareResult(null) // permission already granted
        // Robolectric only records the start; the next statement builds the service from that
        // recorded intent and drives create and startCommand by hand.
        assertNull(app.startClashService())
        val controller = Robolectric.buildService(TunService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 0)
        // Idling the main looper delivers posted broadcasts before the running flag and events are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Remote.broadcasts.clashRunning)
        assertEquals(listOf(BaseActivity.Event.ClashStart, BaseActivity.Event.ProfileLoaded), events)

        withClash {
            assertEquals(listOf(main, "GLOBAL"), queryProxyGroupNames(true))
            assertEquals(listOf(auto, "open", "closed"), queryProxyGroup(main, ProxySort.Default).proxies.map { it.name })
            assertTrue(patchSelector(main, "closed"))
            assertEquals("closed", queryProxyGroup(main, ProxySort.Default).now)

            // Session override is read, changed and written back; the tunnel mode then reads
            // Global.
            val o = queryOverride(Clash.OverrideSlot.Session)
            o.mode = TunnelState.Mode.Global
            patchOverride(Clash.OverrideSlot.Session, o)
            assertEquals(TunnelState.Mode.Global, queryTunnelState().mode)
        }

        // The stop is only recorded, so destroy is called on the controller by hand before idling.
        app.stopClashService()
        assertEquals(TunService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Remote.broadcasts.clashRunning)
        assertEquals(BaseActivity.Event.ClashStop, events.last())
        assertTrue(withClash { queryProxyGroupNames(true) }.isEmpty())
    }

    @Test
    fun brokenConfigFailsCommit() = runBlocking {
        // The group names proxy "missing", which no proxy defines, so commit throws and
        // `runCatching` catches it out of `import`.
        val failure = runCatching { import("proxy-groups:\n  - { name: a, type: select, proxies: [missing] }\n") }
        assertTrue(failure.isFailure)
        // No profile may be marked imported after the failed commit.
        assertTrue(withProfile { queryAll() }.none { it.imported })
        // A YAML flow mapping cut off mid-entry must also fail.
        assertTrue(runCatching { import("proxies: [ {name: a") }.isFailure)
    }
}
