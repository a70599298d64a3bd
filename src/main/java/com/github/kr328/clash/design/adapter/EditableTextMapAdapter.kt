/*
 * Shows the pairs in values, one inflated row each. The list is public and changed in place: a
 * delete removes the pair from values and notifies only that row, so whoever holds the list sees
 * the removal.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.AdapterEditableTextMapBinding

/**
 * Lists key/value pairs; the delete icon removes its pair.
 */
class EditableTextMapAdapter(
    private val context: Context,
    val values: MutableList<Pair<String, String>>,
) : RecyclerView.Adapter<EditableTextMapAdapter.Holder>() {
    class Holder(val binding: AdapterEditableTextMapBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(AdapterEditableTextMapBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Pair destructuring gives the key and value in that order.
        val (key, value) = values[position]

        holder.binding.keyView.text = key
        holder.binding.valueView.text = value
        holder.binding.deleteView.setOnClickListener {
            // The position is read at tap time because earlier removals shift rows: after row 0 is
            // deleted, the row bound at 2 sits at 1. NO_POSITION, seen while a row is being
            // removed, makes the tap do nothing.
            val index = holder.bindingAdapterPosition

            if (index != RecyclerView.NO_POSITION) {
                values.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    override fun getItemCount(): Int = values.size
}
