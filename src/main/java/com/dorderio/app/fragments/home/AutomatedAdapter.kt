package com.dorderio.app.fragments.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateCollection
import com.solrelix.dorderio.R

/**
 * The row of automated template groups on the home screen: one card per group, each opening the
 * automated collection.
 */
class AutomatedAdapter : ListAdapter<Campaign, AutomatedAdapter.ViewHolder>(Diff) {

    /** A card that shows one group's title. */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.tvTitle)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_automated_template, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = getItem(position).title
        holder.itemView.setOnClickListener {
            Event("cmdOpenTemplateCollectionGroup", TemplateCollection.AUTOMATED.ordinal).send(0L)
        }
    }

    /** Groups are the same when their ids are, and unchanged when their titles are too. */
    private object Diff : DiffUtil.ItemCallback<Campaign>() {
        override fun areItemsTheSame(oldItem: Campaign, newItem: Campaign) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Campaign, newItem: Campaign) = oldItem.title == newItem.title
    }
}
