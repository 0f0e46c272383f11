package com.dorderio.app.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.dorderio.app.fragments.moments.MomentTagActivity
import com.dorderio.app.fragments.moments.UploadCallback
import com.dorderio.app.model.Photo
import com.dorderio.app.model.Project
import com.dorderio.core.util.Logger
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Makes the moment that the preview laid out: from the preview's Next it gets the picked [photos]
 * ready in the background (the device's photos read and encoded at full quality); once the tag
 * screen posts ([startUpload]), it sends them with the picked layout, [filterName] and [text] to
 * the back-end's "loadphoto/createmoment", which answers the project and page of the moment. The
 * tag screen's [uploadCallback] then runs with them on the UI thread, or [doneCallback] with the
 * reason when it failed.
 */
class MomentUploader(
    private val context: Context,
    private val photos: List<Photo>,
    private val filterName: String,
    private val text: String,
    private val layoutName: String
) {
    /** The tag screen that posts the moment. */
    @JvmField
    var tagActivity: MomentTagActivity? = null

    @JvmField
    var uploadCallback: UploadCallback? = null

    @JvmField
    var doneCallback: UploadCallback? = null

    /** True once the photos are ready to send: posting sends them at once ([startUpload]). */
    @Volatile
    @JvmField
    var uploading = false

    /** Set when the user posted before the photos were ready: they are sent as soon as they are. */
    @Volatile
    @JvmField
    var pendingUpload = false

    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val images = JSONArray()

    /** Gets the photos ready in the background (a device photo's file read as JPEG). */
    fun prepare() {
        executor.execute {
            try {
                for (photo in photos) images.put(describe(photo))
            } catch (e: Exception) {
                Logger.error(e)
                return@execute end(doneCallback, null, 0, "Could not read your photos")
            }
            // On the UI thread, where the tag screen reads these flags, so that a post never falls between them.
            main.post {
                uploading = true
                if (pendingUpload) startUpload()
            }
        }
    }

    /** A photo as the back-end takes it: a device photo's JPEG in "data", else its address in "link". */
    private fun describe(photo: Photo): JSONObject {
        val json = JSONObject().put("layout_size", photo.layoutSize)
        if (photo.type == Photo.TYPE_LOCAL) {
            val bitmap = BitmapFactory.decodeFile(photo.url) ?: throw IllegalStateException("Unreadable photo ${photo.url}")
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            json.put("data", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
            json.put("width", bitmap.width).put("height", bitmap.height)
        } else {
            json.put("link", photo.url)
            photo.size?.let { json.put("width", it.width.toDouble()).put("height", it.height.toDouble()) }
        }
        return json
    }

    /** Sends the moment; the photos must be ready. */
    fun startUpload() {
        pendingUpload = false
        executor.execute {
            val settings = JSONObject().put("type", "moment").put("layout_name", layoutName).put("filter", filterName).put("text", text)
            val body = FormBody.Builder().add("settings", settings.toString()).add("images", images.toString()).build()
            val answer = ApiRequest2(context, "loadphoto/createmoment", body).execute(object : ApiRequestCallback() {
                override fun parseResponse(): Any? = responseJson
            }) as JSONObject?
            val projectId = answer?.optString("scrapbookId").orEmpty()
            if (projectId.isEmpty()) return@execute end(doneCallback, null, 0, "Could not post your moment")
            end(uploadCallback, Project().apply { id = projectId; this.projectId = projectId }, answer!!.optInt("new_page"), null)
        }
    }

    private fun end(callback: UploadCallback?, project: Project?, pageNumber: Int, message: String?) {
        callback ?: return
        callback.project = project
        callback.pageNumber = pageNumber
        callback.message = message
        callback.uploader = this
        main.post(callback)
    }

    /** The upload is over: the tag screen's progress goes. */
    fun finish() {
        uploading = false
        tagActivity?.hideLoading()
    }

    /** Stops what is still to run and leaves the session. */
    fun shutDown() {
        executor.shutdownNow()
        com.dorderio.app.session.SessionHolder.AppHolder.get().let { if (it.momentUploader === this) it.momentUploader = null }
    }
}
