/*
 * Forwards every change of scroll position to one optional callback, after the ScrollView's own
 * handling.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that reports each scroll to [scrollListener].
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    /**
     * There is only one listener; assigning a new one replaces the previous one.
     */
    var scrollListener: (() -> Unit)? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.invoke()
    }
}
