package com.github.kr328.clash.design.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.AttrRes

/** The activity's content view, or null when this is not an activity. */
val Context.root: ViewGroup?
    get() = (this as? Activity)?.findViewById(android.R.id.content)

fun Context.resolveThemedColor(@AttrRes id: Int): Int {
    val value = TypedValue()

    theme.resolveAttribute(id, value, true)

    return value.data
}
