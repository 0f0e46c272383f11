package com.dorderio.app.model

import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName

/**
 * A saved earlier version of a design's page, as the back-end lists it
 * ("business/projects/{id}/pages/{page}/versions"): [name] is its image's file name in the
 * project's folder, [modified] when it was saved (Unix seconds).
 */
class Version {
    var id: Long = 0L

    var name: String = ""

    @SerializedName("modified")
    var modified: Long = 0L

    /** How long ago the version was saved, as "5 minutes ago"; empty when the time is unknown. */
    val age: String
        get() = if (modified <= 0L) "" else DateUtils.getRelativeTimeSpanString(
            modified * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        ).toString()
}
