package com.dorderio.app.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.core.util.picasso
import com.solrelix.dorderio.R

/**
 * Shows [values] in a list, one row of [layoutId] each: the person's picture, name and, for a
 * follow state, whether they are followed; a picked person's row is marked as added.
 */
class ContactsAdapter(
    private val context: Context,
    private val layoutId: Int,
    @JvmField var values: MutableList<ContactItem>
) : BaseAdapter() {
    override fun getCount() = values.size

    override fun getItem(position: Int) = values[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        val item = values[position]
        v.findViewById<TextView>(R.id.tvName).text = item.name
        val icon = v.findViewById<ImageView>(R.id.imgIcon)
        picasso.cancelRequest(icon)
        when {
            item.iconRes != 0 -> icon.setImageResource(item.iconRes)
            !item.image.isNullOrEmpty() -> picasso.load(item.image).into(icon)
            else -> icon.setImageDrawable(null)
        }
        // A row that is no person to follow or pick (an action, a phone contact) has no state.
        val state = when (item.status) {
            90 -> R.string.requested
            91 -> R.string.unfollow
            92 -> R.string.follow
            97 -> R.string.added
            95, 96 -> R.string.add
            else -> 0
        }
        v.findViewById<TextView>(R.id.tvStatus).text = if (state == 0) "" else context.getString(state)
        return v
    }
}
