/*
 * Applies a finished image load to a schedule row holder, acting only while the holder still shows
 * the position the load began for.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.Drawable
import com.dorderio.app.model.ListItem
import java.lang.ref.WeakReference

class ScheduleLoadImageUpdate(
    private val position: Int,
    private val item: ListItem,
    private val failureDrawable: WeakReference<Drawable>
) : suspend (Schedule.ViewHolder, Boolean) -> Unit {
    suspend fun invokeWithFlag(holder: Schedule.ViewHolder, flag: Boolean) {
        // A holder recycled to another position is left untouched on success or failure.
        if (flag && holder.currentPosition == position) {
            holder.showImage(position, item, crossFade = false)
        } else if (holder.currentPosition == position) {
            // Loading failed: show the fallback drawable if it is still around
            failureDrawable.get()?.let { holder.imageView.setImageDrawable(it) }
        }
    }

    override suspend fun invoke(holder: Schedule.ViewHolder, flag: Boolean) {
        invokeWithFlag(holder, flag)
    }
}
