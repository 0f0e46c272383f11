package com.dorderio.app.fragments

import com.dorderio.core.util.isUsable

// The loaded image is only applied while the fragment is usable and the holder still shows the same position
class ScheduleLoadImageCheck(private val position: Int) : suspend (Schedule.ViewHolder, String) -> Boolean {
    /**
     * A null recycler or fragment counts as not usable, so the check returns false.
     */
    override suspend fun invoke(holder: Schedule.ViewHolder, value: String): Boolean =
        holder.recycler?.fragment?.isUsable() == true && holder.currentPosition == position
}
