package com.github.kr328.clash.design.util

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.view.ActivityBarLayout
import com.github.kr328.clash.design.view.ObservableScrollView

/**
 * Shows the activity's title in the bar's Toolbar (added when the layout has none); its
 * navigation icon closes the activity.
 */
fun ActivityBarLayout.applyFrom(context: Context) {
    val toolbar = (0 until childCount).map { getChildAt(it) }.filterIsInstance<Toolbar>().firstOrNull()
        ?: Toolbar(context).also { addView(it) }

    if (context is Activity) {
        toolbar.title = context.title
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { context.finish() }
    }
}

/** Raises the bar while the content is scrolled away from its top. */
fun ObservableScrollView.bindAppBarElevation(bar: ActivityBarLayout) {
    scrollListener = { bar.elevate(canScrollVertically(-1)) }
}

fun RecyclerView.bindAppBarElevation(bar: ActivityBarLayout) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            bar.elevate(recyclerView.canScrollVertically(-1))
        }
    })
}

private fun View.elevate(raised: Boolean) {
    elevation = if (raised) resources.displayMetrics.density * 4 else 0f
}

fun RecyclerView.applyLinearAdapter(context: Context, adapter: RecyclerView.Adapter<*>) {
    layoutManager = LinearLayoutManager(context)
    this.adapter = adapter
}
