/*
 * Shows the share screen's projects as a single-choice list. The only state is selectedProjectId,
 * which each row's project id is compared with when the row is drawn. A tap that changes it and
 * redraws every row therefore moves the mark to the tapped row.
 */
package com.dorderio.app.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solrelix.dorderio.R

/** Lists [items] by name; a tap on one makes it the [selectedProjectId] ("" until one is chosen). */
class ProjectAdapter(private val context: Context, private val items: List<ProjectItem>) : BaseAdapter() {
    var selectedProjectId: String = ""

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_activity_list, parent, false)
        val item = items[position]
        v.findViewById<TextView>(R.id.tvName).text = item.projectName
        // Both cases set the status text, so a reused row never keeps another project's mark.
        v.findViewById<TextView>(R.id.tvStatus).setText(if (item.projectId == selectedProjectId) R.string.selected else R.string.empty)
        // The listener is set again on each bind, so a reused row picks the item now at its
        // position.
        v.setOnClickListener {
            selectedProjectId = item.projectId
            notifyDataSetChanged()
        }
        return v
    }
}
