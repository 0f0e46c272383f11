/*
 * Sorts the times from "argTimes" ascending and shows one row each, with weekday, date and clock
 * time in the device's format; a tap ends the screen with that row's time as its result.
 */
package com.dorderio.app.widget

import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.finishWithResult
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R

/** The times a post is scheduled for (the "argTimes" argument, in milliseconds); a tap hands the time back as "argTime". */
class ScheduledTimes : RecyclerScreenFragment<Long>() {

    override val screen = Screen.SCHEDULED_TIMES

    /**
     * With no arguments or no "argTimes" array the list is empty; an array such as [3000, 1000]
     * shows 1000 first.
     */
    override fun defaultItems() = arguments?.getLongArray("argTimes")?.sorted().orEmpty()

    override fun getItemLayout(viewType: Int) = R.layout.item_option

    override fun createViewHolder(v: View, viewType: Int) = object : ItemViewHolder(v) {
        override fun bind(position: Int, item: Long) {
            v.findViewById<TextView>(R.id.tvTitle)?.text = DateUtils.formatDateTime(v.context, item,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY)
        }
    }

    /**
     * The result carries the value stored at the row's position, which is the sorted order shown.
     */
    override fun onItemClick(v: View, position: Int) = finishWithResult(Intent().putExtra("argTime", items[position]))
}
