/*
 * Builds one checkbox per installed package, sorted by package name and checked when the store
 * already lists it, and keeps the selected set in step with the boxes. Each toggle signals a
 * channel, and the loop at the end waits on it and hands a snapshot of the set to
 * applyAccessControl.
 */
package com.github.kr328.clash

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.service.store.ServiceStore
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive

/**
 * Lists the installed apps; the checked ones are the set the VPN service applies.
 */
class AccessControlActivity : BaseActivity() {
    override suspend fun main() {
        val store = ServiceStore(this)
        // A mutable copy, so toggles change only this local set until the loop applies it.
        val selected = store.accessControlPackages.toMutableSet()
        // CONFLATED keeps at most one pending signal, so three taps before the loop wakes give a
        // single apply with the final set.
        val changes = Channel<Unit>(Channel.CONFLATED)

        val boxes = packageManager.getInstalledPackages(0).sortedBy { it.packageName }.map { info ->
            CheckBox(this).apply {
                // Falls back to the package name when the package has no application info.
                text = info.applicationInfo?.loadLabel(packageManager) ?: info.packageName
                tag = info.packageName
                isChecked = info.packageName in selected
                setOnCheckedChangeListener { _, checked ->
                    if (checked) selected += info.packageName else selected -= info.packageName
                    // trySend never suspends, so it can be called from the click callback.
                    changes.trySend(Unit)
                }
            }
        }

        setContentDesign(object : Design<Unit>(this) {
            override val root: View = ScrollView(context).apply {
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    boxes.forEach { addView(it) }
                })
            }
        })

        while (isActive) {
            changes.receive()
            // toSet passes a copy, so taps made during the call do not change the set it received.
            applyAccessControl(selected.toSet(), store, this)
        }
    }
}
