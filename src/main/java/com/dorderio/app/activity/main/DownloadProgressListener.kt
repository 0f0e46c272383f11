/*
 * Mirrors export progress from the editor onto the activity's download notification for the
 * request at the head of the pending queue.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.NotificationService
import kotlin.jvm.internal.Lambda
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

internal class DownloadProgressListener(
    val activity: DesignEditorActivity
) : Lambda<Unit>(3), Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(data: JSONObject?, handler: JSONArray?, id: String?) {
        data?.let {
            val progress = it.optDouble("progress", 0.0)
            val req = activity.pendingEvents.peek()
            // Zero, negative or missing progress, or an empty queue, posts nothing.
            if (progress > 0 && req != null) {
                val notificationId = NotificationService.notificationId(req.toString())
                // progress is a fraction of 1: 0.437 becomes 44 of 100. With no active
                // notification, both updates are skipped.
                activity.downloadNotification?.setProgress(100, (progress * 100).roundToInt(), false)
                val nm = androidx.core.app.NotificationManagerCompat.from(activity)
                activity.downloadNotification?.build()?.let { notification -> nm.notify(notificationId, notification) }
            }
        }
    }
}
