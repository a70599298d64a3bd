/*
 * Builds the home screen from a data-binding layout and turns user actions into Request values
 * sent on the inherited requests channel. These actions are node taps, banner taps and dismissals,
 * and mode button checks. Callers push state back through suspend setters, and each setter except
 * setNodes switches to the main dispatcher before touching the binding or views. While setMode
 * checks a button itself, it raises patchingMode so the check listener does not echo a PatchMode
 * request. requestChoosePackage suspends until the user picks a package or the dialog closes.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View

import com.github.kr328.clash.HomeActivity
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.util.scaleTraffic
import com.github.kr328.clash.core.util.trafficString
import com.github.kr328.clash.design.adapter.HomeNodeAdapter
import com.github.kr328.clash.design.databinding.DesignHomeBinding
import com.github.kr328.clash.design.model.Banner
import com.github.kr328.clash.design.model.HomeNode
import com.github.kr328.clash.design.util.applyLinearAdapter
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.design.util.patchDataSet
import com.github.kr328.clash.design.util.resolveThemedColor
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.onevms.app.R

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class HomeDesign(
    activity: HomeActivity,
) : Design<HomeDesign.Request>(activity) {
    /**
     * Object cases carry no data; the data cases carry a node name, a target mode or a banner id.
     */
    sealed class Request {
        object ToggleStatus : Request()
        object OpenAccount : Request()
        object OpenAnnouncement : Request()
        object OpenDeepLinkImport : Request()
        object TestDelay : Request()
        data class SelectNode(
            val name: String
        ) : Request()

        data class PatchMode(
            val mode: TunnelState.Mode,
        ) : Request()

        data class DismissBanner(
            val id: String
        ) : Request()
    }

    /**
     * Inflated with activity.root as parent but not attached; the root getter hands the view to
     * Design.
     */
    private val binding = DesignHomeBinding.inflate(LayoutInflater.from(activity), activity.root, false)

    override val root: View
        get() = binding.root

    private val adapter = HomeNodeAdapter(activity) {
        requests.trySend(Request.SelectNode(it.name))
    }

    /**
     * The first two callbacks map a banner tap to OpenAnnouncement and a dismissal to
     * DismissBanner with that banner's id. The last callback removes Banner.Hello entries from its
     * list receiver.
     */
    private val banner = BannerFlipper(
        binding.banner,
        { requests.trySend(Request.OpenAnnouncement) },
        { requests.trySend(Request.DismissBanner(it.id)) },
        { filterNot { i -> i is Banner.Hello } }
    )

    /**
     * True only while setMode checks a button programmatically.
     */
    private var patchingMode = false

    init {
        binding.apply {
            self = this@HomeDesign

            activity.also {
                colorClashStarted = it.resolveThemedColor(R.attr.colorPrimary)
                colorClashStopped = it.resolveThemedColor(R.attr.colorClashStopped)
            }
        }

        binding.nodeList.applyLinearAdapter(activity, adapter)
        // The listener fires for unchecked buttons too, so only checks made by the user count. Any
        // id other than mode_global maps to Rule.
        binding.modeGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked && !patchingMode) {
                requests.trySend(
                    Request.PatchMode(
                        when (checkedId) {
                            R.id.mode_global -> TunnelState.Mode.Global
                            else -> TunnelState.Mode.Rule
                        }
                    )
                )
            }
        }
    }

    fun request(request: Request) {
        requests.trySend(request)
    }

    suspend fun setTesting(value: Boolean) {
        withContext(Dispatchers.Main) {
            binding.testing = value
        }
    }

    suspend fun setBanner(value: Banner) {
        withContext(Dispatchers.Main) {
            banner.show(value)
        }
    }

    suspend fun setClashRunning(running: Boolean) {
        withContext(Dispatchers.Main) {
            binding.clashRunning = running
        }
    }

    suspend fun setCurrentNode(name: String?) {
        withContext(Dispatchers.Main) {
            binding.currentNode = name
        }
    }

    // Upper 32 bits and lower 32 bits hold the two traffic directions; the total is shown.
    suspend fun setForwarded(value: Long) {
        withContext(Dispatchers.Main) {
            // ushr shifts in zeros, so the upper half never turns negative. For example,
            // 0x0000000200000003 splits into 2 and 3, and each half is scaled before the two are
            // summed.
            val upload = scaleTraffic(value ushr 32)
            binding.forwarded = trafficString(scaleTraffic(value and 0xFFFFFFFFL) + upload)
        }
    }

    suspend fun setMode(mode: TunnelState.Mode) {
        withContext(Dispatchers.Main) {
            // Must be set before check so the listener added in init skips this programmatic
            // change.
            patchingMode = true
            binding.modeGroup.check(
                when (mode) {
                    TunnelState.Mode.Global -> R.id.mode_global
                    else -> R.id.mode_rule
                }
            )
            patchingMode = false
        }
    }

    suspend fun setPackage(name: String?, info: String?) {
        withContext(Dispatchers.Main) {
            binding.packageName = name
            binding.packageInfo = info
        }
    }

    suspend fun setNodes(nodes: List<HomeNode>) {
        adapter.patchDataSet(adapter::nodes, nodes)
    }

    suspend fun requestChoosePackage(names: List<String>, current: Int): Int? {
        return withContext(Dispatchers.Main) {
            // Picking an item resumes with its index and then dismisses the dialog. The dismiss
            // listener also fires then, but the isActive check stops a second resume. Closing the
            // dialog without a pick resumes with null.
            suspendCancellableCoroutine<Int?> { ctx ->
                val dialog = MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.home_choose_package)
                    .setSingleChoiceItems(names.toTypedArray(), current) { dialog, which ->
                        if (ctx.isActive) ctx.resume(which)
                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        if (ctx.isActive) ctx.resume(null)
                    }
                    .show()

                // Cancelling the coroutine closes the dialog; by then the continuation is no
                // longer active, so the dismiss listener does not resume it.
                ctx.invokeOnCancellation {
                    dialog.dismiss()
                }
            }
        }
    }
}
