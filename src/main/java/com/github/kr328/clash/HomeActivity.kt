/*
 * The home screen sends users who are not logged in to LoginActivity; for everyone else it builds
 * a HomeDesign and runs a select loop that dispatches activity events, design requests and, while
 * Clash runs, one-second ticks. Refresh reads the active profile and its cached package JSON, then
 * asks queryNodes for rows. Those rows come live from the Clash proxy groups when the service is
 * running, or else from the package's node list plus a saved choice. Node choices are stored per
 * profile UUID in selectionsJson. pendingSelections marks profiles whose choice was made offline,
 * so the live group's current node does not overwrite it.
 */
package com.github.kr328.clash

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.ticker
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.design.HomeDesign
import com.github.kr328.clash.design.model.HomeNode
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.toBytesString
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.store.LoginStore
import com.github.kr328.clash.util.RETURN_MIN_INTERVAL
import com.github.kr328.clash.util.keepRemoteContentFresh
import com.github.kr328.clash.util.Shortcuts.setupShortcuts
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.onevms.app.R
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import org.json.JSONObject

// Name of the automatic selection group/node
private const val AUTO_NODE_NAME = "\u267b\ufe0f \u81ea\u52a8\u9009\u62e9"

class HomeActivity : BaseActivity() {
    val store by lazy { LoginStore(this) }

    override suspend fun main() {
        // Returning right after finish() keeps the rest of main from building a design for a user
        // who is not logged in.
        if (!store.loggedIn) {
            startActivity(LoginActivity::class.intent)
            finish()

            return
        }

        val design = HomeDesign(this)
        val requestHandler = HomeActivityRequestHandler(this, design)
        val eventHandler = HomeActivityEventHandler(this, design)

        setContentDesign(design)

        design.refresh()

        // One counter object is passed to every mainTick call, so the first launch and the
        // ticker-driven calls share state.
        val ticks = Ref.IntRef()

        launch {
            mainTick(design, ticks)
        }

        launch {
            afterLoginSync(this@HomeActivity, design)
        }

        keepRemoteContentFresh(RETURN_MIN_INTERVAL) {
            refreshHomeBanner(this@HomeActivity, design)
            design.refresh()
        }

        val ticker = ticker(TimeUnit.SECONDS.toMillis(1))

        // Each select handles exactly one ready clause. The ticker clause is only registered if
        // Remote reports Clash running when the select is built, so ticks are not handled while it
        // is stopped.
        while (isActive) {
            select<Unit> {
                events.onReceive {
                    eventHandler.handle(it)
                }
                design.requests.onReceive {
                    requestHandler.handle(it)
                }

                if (Remote.broadcasts.clashRunning) {
                    ticker.onReceive {
                        mainTick(design, ticks)
                    }
                }
            }
        }
    }

    /**
     * The JvmName is needed because the member extension HomeDesign.refresh() also compiles to
     * refresh(HomeDesign) and the two JVM signatures would clash.
     */
    @JvmName("refreshDesign")
    suspend fun refresh(design: HomeDesign) = design.refresh()

    suspend fun HomeDesign.refresh() {
        val clashRunning = Remote.broadcasts.clashRunning

        setClashRunning(clashRunning)

        setMode(store.mode)

        // The binding values are compared with profile UUIDs below to tell this account's profiles
        // from external ones.
        val bindings = store.bindings(store.email).values.toSet()
        val activeProfile = withProfile {
            // With no active profile, the first imported profile bound to this account is
            // activated.
            activeProfile(bindings)
        }
        // packagesJson is keyed by the profile UUID string; a missing "nodes" array yields an
        // empty node list.
        val pkg = activeProfile?.let { profile ->
            JSONObject(store.packagesJson).optJSONObject(profile.uuid.toString())?.let { obj ->
                val nodes = obj.optJSONArray("nodes")

                LoginStore.PackageInfo(
                    obj.optString("name"),
                    obj.optLong("usage"),
                    obj.optLong("traffic"),
                    obj.optString("expire"),
                    (0 until (nodes?.length() ?: 0)).map { nodes!!.getString(it) }
                )
            }
        }

        // The subtitle is the package summary when package info exists. Otherwise it is the
        // external-profile label, but only for a profile whose UUID is not among this account's
        // bindings; in every other case it is null.
        setPackage(
            activeProfile?.name,
            pkg?.let {
                // Clamped so overuse never shows a negative value, e.g. traffic 10 GB and usage 12
                // GB gives 0.
                val remaining = (it.traffic - it.usage).coerceAtLeast(0L)
                getString(
                    R.string.format_home_package_info,
                    remaining.toBytesString(),

                    it.expire.ifEmpty { getString(R.string.home_never_expire) }
                )
            }
                ?: activeProfile?.takeIf { it.uuid !in bindings }
                    ?.let { getString(R.string.home_external_profile) }
        )

        val nodes = queryNodes(activeProfile, pkg, clashRunning)

        setNodes(nodes)

        val selected = nodes.firstOrNull { it.selected }
            ?.let { node ->
                val name = node.name

                // While running, the auto node shows its current pick from its subtitle, but only
                // once some other node has a nonzero delay; until then the testing text is shown
                // in its place.
                if (name == AUTO_NODE_NAME) {
                    if (!clashRunning) {
                        AUTO_NODE_NAME
                    } else {
                        val autoUrl = node.subtitle
                        val resolved = autoUrl != null &&
                                nodes.any { it.name != AUTO_NODE_NAME && it.delay != 0 }

                        val url = if (resolved) autoUrl else getString(R.string.home_node_testing)

                        getString(R.string.format_home_auto_node, AUTO_NODE_NAME, url)
                    }
                } else {
                    name
                }
            }

        setCurrentNode(selected)
    }

    suspend fun queryNodes(
        profile: Profile?,
        info: LoginStore.PackageInfo?,
        clashRunning: Boolean
    ): List<HomeNode> {
        if (profile == null) {
            return emptyList()
        }

        if (clashRunning) {
            // The first group name and the auto group are queried in one withClash call; the first
            // group supplies the rows.
            val (group, auto) = withClash {
                queryProxyGroupNames(true).let { names ->
                    queryProxyGroup(names.first(), ProxySort.Default) to queryProxyGroup(
                        AUTO_NODE_NAME,
                        ProxySort.Default
                    )
                }
            }

            if (group.proxies.isNotEmpty()) {
                // The live current node is saved as this profile's choice unless an offline choice
                // is still pending for it.
                if (!store.pendingSelections.contains(profile.uuid.toString())) {
                    group.now.takeIf { it.isNotEmpty() }?.let { now ->
                        store.selectionsJson = JSONObject(store.selectionsJson)
                            .put(profile.uuid.toString(), now)
                            .toString()
                    }
                }

                return group.proxies.map {
                    HomeNode(
                        name = it.name,

                        subtitle = when (it.name) {
                            AUTO_NODE_NAME -> auto.now.ifEmpty { null }
                            else -> it.subtitle
                        },

                        delay = if (it.delay == 65535) {
                            0
                        } else {
                            it.delay
                        },

                        selected = it.name == group.now
                    )
                }
            }
        }

        // This is reached when Clash is stopped or its group has no proxies; without package info
        // there is nothing to list.
        if (info == null) {
            return emptyList()
        }

        // With no saved choice for this profile, the auto node is marked as selected.
        val saved = JSONObject(store.selectionsJson).optString(profile.uuid.toString())
            .ifEmpty { AUTO_NODE_NAME }

        // For example, package nodes ["A", "B"] give rows [auto, A, B], all with delay 0.
        return listOf(AUTO_NODE_NAME).plus(info.nodes)
            .map {
                HomeNode(
                    name = it,

                    subtitle = null,

                    delay = 0,

                    selected = it == saved
                )
            }
    }

    /**
     * Starting requires an imported active profile. A non-null result from startClashService is an
     * intent that is launched; on RESULT_OK the service start is attempted again.
     */
    suspend fun startClash(design: HomeDesign) {
        val profile = withProfile { queryActive() }

        if (profile == null || !profile.imported) {
            design.showToast(R.string.home_no_package_hint, ToastDuration.Long)

            return
        }

        // A null result ends the call with nothing to launch.
        val intent = startClashService()
            ?: return

        try {
            val result = startActivityForResult(
                ActivityResultContracts.StartActivityForResult(),
                intent
            )

            if (result.resultCode == Activity.RESULT_OK) {
                startClashService()
            }
        } catch (e: Exception) {
            // Any failure launching the intent is reported as a toast instead of being thrown.
            design.showToast(R.string.unable_to_start_vpn, ToastDuration.Long)
        }
    }

    /**
     * Without an active profile this does nothing.
     */
    suspend fun applyPreferences() {
        val profile = withProfile { queryActive() }
            ?: return

        withClash { applyPreferencesTo(this@HomeActivity, profile, this) }
    }

    suspend fun choosePackage(design: HomeDesign) {
        val profiles = withProfile { importedProfiles(this, this@HomeActivity) }

        // An empty list shows a hint; a single profile leaves nothing to choose, so the dialog is
        // skipped.
        if (profiles.size <= 1) {
            if (profiles.isEmpty()) {
                design.showToast(R.string.home_no_package_hint, ToastDuration.Long)
            }

            return
        }

        val current = withProfile { queryActive() }

        val names = profiles.map { it.name }

        // This is -1 when there is no active profile or it is not among the imported ones.
        val currentIndex = profiles.indexOfFirst {
            it.uuid == current?.uuid
        }

        val selected = design.requestChoosePackage(names, currentIndex)
            ?: return

        withProfile { setActive(profiles[selected]) }

        design.refresh()
    }

    /**
     * finally always clears the testing flag, even when a health check throws; toSet avoids
     * checking a repeated group name twice.
     */
    suspend fun testDelay(design: HomeDesign) {
        if (!Remote.broadcasts.clashRunning) {
            design.showToast(R.string.home_test_after_connect, ToastDuration.Short)

            return
        }

        design.setTesting(true)

        try {
            withClash {
                queryProxyGroupNames(true).toSet().forEach { name ->
                    healthCheck(name)
                }
            }
        } catch (error: Exception) {
            Log.w("ClashMetaForAndroid", "Health check: $error", error)
        } finally {
            design.setTesting(false)
        }

        design.refresh()
    }

    /**
     * The choice is saved first so the offline node list shows it. If Clash is stopped, the
     * profile is marked pending; if it is running, every proxy group is patched to the chosen
     * name.
     */
    suspend fun selectNode(design: HomeDesign, name: String) {
        val profile = withProfile { queryActive() } ?: return
        val uuid = profile.uuid

        store.selectionsJson = JSONObject(store.selectionsJson)
            .put(uuid.toString(), name)
            .toString()

        if (!Remote.broadcasts.clashRunning) {
            val pending = store.pendingSelections.toMutableSet()

            pending.add(uuid.toString())

            store.pendingSelections = pending
        } else {
            withClash {
                queryProxyGroupNames(true).forEach { group ->
                    patchSelector(group, name)
                }
            }
        }

        design.refresh()
    }

    override fun onCreate(instanceState: Bundle?) {
        super.onCreate(instanceState)

        // On Android 13 and later the notification permission is requested once at creation; the
        // empty callback ignores the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                val launcher = registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { }

                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // The shortcuts are set up according to the stored hide-app-icon setting.
        setupShortcuts(this, uiStore.hideAppIcon)
    }
}
