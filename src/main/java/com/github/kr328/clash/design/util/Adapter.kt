package com.github.kr328.clash.design.util

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0

/** Puts [data] into the adapter's list property on the main thread and redraws the list. */
@SuppressLint("NotifyDataSetChanged")
suspend fun <T> RecyclerView.Adapter<*>.patchDataSet(property: KMutableProperty0<List<T>>, data: List<T>) {
    withContext(Dispatchers.Main) {
        property.set(data)
        notifyDataSetChanged()
    }
}
