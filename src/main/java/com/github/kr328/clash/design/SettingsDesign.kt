/*
 * Builds a vertical list of ActionLabels, one per entry, where each tap sends that entry's index
 * into requests.
 */
package com.github.kr328.clash.design

import android.view.View
import android.widget.LinearLayout
import com.github.kr328.clash.design.view.ActionLabel

/**
 * A plain screen of labelled entries; a tap sends the entry's index.
 */
class SettingsDesign(context: android.content.Context, entries: List<CharSequence>) : Design<Int>(context) {
    /**
     * The index is the entry's position, so the second label sends 1; labels stays public so
     * screens can retitle an entry.
     */
    val labels = entries.mapIndexed { index, text ->
        ActionLabel(context, null).apply {
            setText(text)
            setOnClickListener { requests.trySend(index) }
        }
    }

    override val root: View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        labels.forEach { addView(it) }
    }
}
