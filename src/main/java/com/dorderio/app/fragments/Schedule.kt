/*
 * Scheduled posts are shown from Cache.scheduledPosts or loaded by fetchScheduledPosts. Each row
 * lists the post's dates one per line and loads its thumbnail in two steps. Picasso fetches the
 * picture first, and ScheduleLoadImageCheck and ScheduleLoadImageUpdate then run on
 * coroutineScope. A tap opens ScheduledPostOptions. The action picked there comes back as a
 * CommandEvent to onEventMainThread. SCHEDULE opens the times screen, while the other actions
 * first load the design remotely.
 */
package com.dorderio.app.fragments

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorderio.app.Screen
import androidx.core.os.bundleOf
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.ScheduledPost
import com.dorderio.app.utilities.fetchScheduledPosts
import com.dorderio.app.utilities.openEditor
import com.dorderio.app.utilities.toastError
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.ScheduledPostOptions
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.picasso
import com.solrelix.dorderio.R
import com.squareup.picasso.Callback
import java.lang.ref.WeakReference

/** The user's scheduled posts ("scheduled_posts"), each with its design's picture and the times it goes out. */
class Schedule : RecyclerScreenFragment<ListItem>() {

    override val screen = Screen.SCHEDULE

    override fun cachedItems(): List<ListItem>? = Cache.scheduledPosts

    override fun fetchItems(offset: Int): List<ListItem>? {
        // All posts come in one fetch, so any later offset returns an empty page.
        if (offset != 0) return emptyList()
        return fetchScheduledPosts(context)
    }

    override fun getItemLayout(viewType: Int) = R.layout.item_media

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val imageView = v.findViewById<ImageView>(R.id.ivThumb)!!
        private val times = v.findViewById<TextView>(R.id.tvTitle)!!

        override fun bind(position: Int, item: ListItem) {
            // This cast requires every item in this list to be a ScheduledPost.
            val post = item as ScheduledPost
            times.text = post.scheduledDates.joinToString("\n") {
                // The date and time are formatted for the device's locale, e.g. two dates give two
                // lines.
                DateUtils.formatDateTime(itemView.context, it.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            }
            // A recycled row is cleared so it does not keep another post's picture. With no usable
            // URL, the row stays blank.
            imageView.setImageDrawable(null)
            val url = post.thumbnailUrl?.takeIf { it.isNotBlank() } ?: return
            // The platform's broken-image icon is handed on through a WeakReference for the update
            // step.
            val failure: Drawable? = ContextCompat.getDrawable(itemView.context, android.R.drawable.ic_menu_report_image)
            // The picture is fetched first, then drawn by the row if it still shows this post.
            picasso.load(url).fetch(object : Callback {
                override fun onSuccess() = onLoaded(true)
                override fun onError() = onLoaded(false)

                private fun onLoaded(loaded: Boolean) {
                    launchSafely(coroutineScope) {
                        // The update runs only when the check, given this row and the URL, returns
                        // true.
                        if (ScheduleLoadImageCheck(position)(this@ViewHolder, url))
                            ScheduleLoadImageUpdate(position, item, WeakReference<Drawable>(failure))(this@ViewHolder, loaded)
                    }
                }
            })
        }

        /** Draws the post's picture from the loader, faded in when [crossFade]. */
        fun showImage(position: Int, item: ListItem, crossFade: Boolean) {
            // The URL is read again from the item. A missing or blank one is passed to Picasso as
            // null.
            val request = picasso.load((item as? ScheduledPost)?.thumbnailUrl?.takeIf { it.isNotBlank() })
            if (!crossFade) request.noFade()
            request.into(imageView)
        }
    }

    /** A tap on a post offers what can be done with it ([ScheduledPostOptions], given the post as "item"). */
    override fun onItemClick(v: View, position: Int) {
        // A stale position or an item that is not a post is ignored.
        val post = items.getOrNull(position) as? ScheduledPost ?: return
        // The post travels to the dialog as a JSON string under "item".
        toolbarActivity()?.showDialog(ScheduledPostOptions().apply { arguments = bundleOf("item" to post.toJsonString()) })
    }

    /**
     * The action picked in [ScheduledPostOptions] ("cmdExecuteAction" with the post as its item):
     * the post's times are listed, or its design is read from the back-end and opened in the
     * editor or in the export screen.
     */
    fun onEventMainThread(event: CommandEvent) {
        // Other commands, events without a post or action, and a detached screen are ignored.
        if (event.command != "cmdExecuteAction") return
        val post = event.item as? ScheduledPost ?: return
        val action = event.obj as? Action ?: return
        val activity = activity ?: return
        if (action == Action.SCHEDULE) {
            // The times go to the container screen as epoch milliseconds under "argTimes".
            startActivity(Screen.SCHEDULED_TIMES.toIntent().setClass(activity, ContainerActivity::class.java)
                .putExtra("argTimes", post.scheduledDates.map { it.time }.toLongArray()))
            return
        }
        launchSafely(coroutineScope) {
            // The design is read from the back-end inside the coroutine, by the post's projectId.
            val project = DesignRepository.Remote().fetchProject(post.projectId)
            when {
                project == null -> toastError()
                action == Action.EDIT -> openEditor(project)
                // DOWNLOAD and SHARE pass their ExportFlow as an ordinal, with the project as
                // JSON. Any other action matches no branch and does nothing.
                action == Action.SHARE || action == Action.DOWNLOAD -> startActivity(createIntent(activity, ExportActivity::class.java,
                    "argExportFlow" to (if (action == Action.DOWNLOAD) ExportFlow.DOWNLOAD else ExportFlow.SHARE).ordinal,
                    "argProject" to project.toJsonString()))
            }
        }
    }
}
