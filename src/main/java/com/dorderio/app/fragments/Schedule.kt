package com.dorderio.app.fragments

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.ScheduledPost
import com.dorderio.app.utilities.fetchScheduledPosts
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.picasso
import com.solrelix.dorderio.R
import com.squareup.picasso.Callback
import java.lang.ref.WeakReference

/** The user's scheduled posts ("scheduled_posts"), each with its design's picture and the times it goes out. */
class Schedule : RecyclerScreenFragment<ListItem>() {

    override val screen = Screen.SCHEDULE

    override fun cachedItems(): List<ListItem>? = Cache.scheduledPosts

    override fun fetchItems(offset: Int): List<ListItem>? {
        if (offset != 0) return emptyList()
        return fetchScheduledPosts(context)
    }

    override fun getItemLayout(viewType: Int) = R.layout.item_media

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val imageView = v.findViewById<ImageView>(R.id.ivThumb)!!
        private val times = v.findViewById<TextView>(R.id.tvTitle)!!

        override fun bind(position: Int, item: ListItem) {
            val post = item as ScheduledPost
            times.text = post.scheduledDates.joinToString("\n") {
                DateUtils.formatDateTime(itemView.context, it.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            }
            imageView.setImageDrawable(null)
            val url = post.thumbnailUrl?.takeIf { it.isNotBlank() } ?: return
            val failure = WeakReference<Drawable>(ContextCompat.getDrawable(itemView.context, android.R.drawable.ic_menu_report_image))
            // The picture is fetched first, then drawn by the row if it still shows this post.
            picasso.load(url).fetch(object : Callback {
                override fun onSuccess() = onLoaded(true)
                override fun onError() = onLoaded(false)

                private fun onLoaded(loaded: Boolean) {
                    launchSafely(coroutineScope) {
                        if (ScheduleLoadImageCheck(position)(this@ViewHolder, url))
                            ScheduleLoadImageUpdate(position, item, failure)(this@ViewHolder, loaded)
                    }
                }
            })
        }

        /** Draws the post's picture from the loader, faded in when [crossFade]. */
        fun showImage(position: Int, item: ListItem, crossFade: Boolean) {
            val request = picasso.load((item as? ScheduledPost)?.thumbnailUrl?.takeIf { it.isNotBlank() })
            if (!crossFade) request.noFade()
            request.into(imageView)
        }
    }
}
