package com.dorderio.app.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A post of a design to social networks, scheduled for one or more dates.
 */
class ScheduledPost : ListItem {
    var id: Long = 0L

    @SerializedName("project_id")
    var projectId: String = ""

    /** The page (design) that the post shows. */
    @SerializedName("design_id")
    var designId: Long = 0L

    /** When the design was last changed as the post saw it, to tell whether the post is behind. */
    @SerializedName("design_modified")
    var designModified: Long = 0L

    @SerializedName("is_published")
    var isPublished: Boolean = false

    var posted: Boolean = false

    /** The picture of the design that the post shows. */
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null

    @SerializedName("scheduled_dates")
    var scheduledDates: List<Date> = emptyList()

    fun isPosted() = posted

    companion object {
        /** Whether one of the post's dates has come. */
        @JvmStatic
        fun isDue(post: ScheduledPost): Boolean {
            val now = Date()
            return post.scheduledDates.any { !it.after(now) }
        }
    }
}
