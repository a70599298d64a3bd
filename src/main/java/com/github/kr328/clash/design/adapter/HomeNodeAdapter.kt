/*
 * Binds each HomeNode to a row of adapter_home_node and reports taps through onClick. Callers
 * replace nodes as a whole list and must notify the adapter themselves, since the setter sends no
 * change events.
 */
package com.github.kr328.clash.design.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.AdapterHomeNodeBindingImpl
import com.github.kr328.clash.design.model.HomeNode
import com.onevms.app.R

class HomeNodeAdapter(
    private val context: Context,
    private val onClick: (HomeNode) -> Unit,
) : RecyclerView.Adapter<HomeNodeAdapter.Holder>() {
    class Holder(val binding: AdapterHomeNodeBindingImpl) : RecyclerView.ViewHolder(binding.root)

    /**
     * An empty list shows no rows until a caller assigns nodes and notifies.
     */
    var nodes: List<HomeNode> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_home_node, parent, false)

        /**
         * The Impl binding is built straight from the inflated view.
         */
        return Holder(AdapterHomeNodeBindingImpl(view))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val node = nodes[position]

        holder.binding.mNode = node
        // Forces the new node into the views now, so a recycled row never keeps the previous node
        // on screen.
        holder.binding.invalidateAll()
        holder.binding.executePendingBindings()
        // The listener captures this node's value rather than the position.
        holder.binding.root.setOnClickListener { onClick(node) }
    }

    override fun getItemCount(): Int = nodes.size
}
