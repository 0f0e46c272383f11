/*
 * Places one photo on the editor canvas through the editor web view, run as a block that receives
 * an activity holder. It replaces a zero width or height with 200, computes the box size and
 * position with calculateBoxes, then builds a JSON source: a base64 thumbnail read from a resized
 * file for uploadable photos, or the thumbnail URL for the rest. The nested addImage sends the
 * element, and once the editor returns its id it picks one follow-up: upload, license, payment or
 * background removal. base64UploadId marks an uploadable photo in the activity's backgroundIds
 * until the upload starts, the editor reports an error, or the whole attempt fails.
 */
package com.dorderio.app.activity.main

import android.util.Log
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.fileToBase64
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.jsonName
import com.dorderio.core.util.withActivity

import java.util.UUID
import java.util.concurrent.CancellationException

import org.json.JSONObject

class AddPhotoToCanvasBlock(
    private val photo: Media,
    private val canvasSize: Size,
    private val scaleFactor: Float,
    private val activity: DesignEditorActivity,
    private val flow: MediaPickingFlow?
) : (ActivityHolder<DesignEditorActivity>) -> Unit {

    override fun invoke(holder: ActivityHolder<DesignEditorActivity>) {
        // A fresh random id on each call, so two photos added at once never share an entry in
        // backgroundIds.
        val base64UploadId = "BASE64_${UUID.randomUUID()}"

        try {
            // Writes into the shared Media object, so a later use of the same photo also sees 200
            // in place of 0.
            if (photo.size.width == 0f)
                photo.size.width = 200f
            if (photo.size.height == 0f)
                photo.size.height = 200f

            val activityRef = holder.activityRef
            // If the holder no longer yields an activity, nothing is added and no failure is
            // reported.
            if (activityRef.get() == null)
                return
            val (joSize, joPosition) = DesignEditorActivity.calculateBoxes(photo.size, canvasSize, scaleFactor)
            CoreUtils.trace("media.thumbUrl: ${photo.thumbUrl}")

            // Errors thrown while building or sending the element are logged through logError,
            // while a CancellationException is rethrown so that cancellation still propagates.
            fun addImage(joSource: JSONObject) {
                withActivity(holder) { a ->
                    val error = try {
                        // Let the editor resize plain online images itself, except for stock providers
                        joSource.put(
                            "external_resize",
                            photo.type == Media.typeOnlineUrl &&
                                photo.provider != "sstk" &&
                                photo.provider != "photodexia" &&
                                !(photo.url ?: "").contains("photodexia.com/", ignoreCase = true)
                        )
                        val joParams = JSONObject().put("source", joSource).put("size", joSize).put("position", joPosition)
                            .put("keep_box_size", true).apply {
                                // For this provider the element also carries the provider name and
                                // licenseId, so the editor can link the image to its license.
                                if (photo.provider == "sstk")
                                    put("external_source", photo.provider!!).put("external_id", photo.licenseId)
                            }

                        if (activity.backRemovalPending)
                            activity.pendingRefresh = true

                        a.editorWebView()?.addElement(
                            jsonName(BrandKitAssetType.IMAGE),
                            joParams.toString(),
                            {
                                // remove returns true only while the id is still registered, so
                                // progress is hidden and the bar refreshed at most once for this
                                // photo.
                                if (a.backgroundIds.remove(base64UploadId)) {
                                    a.showProgress(false)
                                    a.updateBarActions()
                                }

                                EditorActivity.logError(6, a, null, it)
                            }
                        ) {
                            val untrimmedId = it
                            // The editor returns the id as a quoted JSON string, so "\"img1\""
                            // becomes img1 before it is stored and used.
                            val id = untrimmedId.trim('"')
                            photo.willReplaceSvgId = id

                            CoreUtils.log("Added image: $id (not trimmed: $untrimmedId) ${photo.paid} ${photo.priceCodeOrCredits} ${photo.purchaseJson != null}")

                            // Branch order matters: a photo that is both included in the
                            // subscription and paid, with purchaseJson set, takes the license
                            // route and not the payment route.
                            when {
                                photo.isUploadable -> {
                                    a.uploadPhoto(flow ?: MediaPickingFlow.EDITOR_IMAGE, photo)
                                    a.updateBarActions()
                                    // Unregistering after the upload starts means a later error
                                    // callback no longer hides progress for this photo.
                                    a.backgroundIds.remove(base64UploadId)
                                }
                                photo.includedInSubscription && photo.purchaseJson != null -> {
                                    a.listenForImageToLayoutBoxConversion(photo, "image")
                                    a.obtainLicenseAndPlaceOnCanvas(photo, flow, obtainingBackgroundRemoval = true)
                                }
                                photo.paid && photo.purchaseJson != null -> {
                                    a.listenForImageToLayoutBoxConversion(photo, "image")
                                    a.putImageSource(photo, id, true)
                                    activity.showMediaLicensePayment()
                                }
                                else -> {
                                    if (!photo.isUploadable)
                                        // Remaining photos start any pending background removal on
                                        // the new element, with 2000 passed as the delay argument.
                                        activity.startBackRemovalIfPending(2000, id)
                                }
                            }

                            // Runs after every branch above, once the follow-up for this photo has
                            // been started.
                            DesignEditorActivity.onElementAdded(a, id)
                        }
                        null
                    } catch (t: Throwable) {
                        if (t is CancellationException) throw t
                        CoreUtils.logThrowable(Log.ERROR, t)
                        t
                    }

                    if (error != null)
                        EditorActivity.logError(6, a, null, error)
                }
            }

            if (photo.isUploadable) {
                val a = activityRef.get() ?: return
                // Uploadable photos are first resized into a Base64Thumb file whose name is
                // "transient" plus the mediaKey.
                val file = EditorUploader.getRightlySizedImgFromAssetWithFilename(a, photo, EditorUploader.PhotoResizingLogic.Base64Thumb, "transient${photo.mediaKey}")

                // A missing file only shows the toast; no element is added and base64UploadId is
                // never registered.
                if (file == null || !file.exists())
                    withActivity(holder, PhotoMissingToast)
                else {
                    // Registered before the add, so both the editor's error callback and the outer
                    // catch can find and clear it.
                    activityRef.get()?.backgroundIds?.add(base64UploadId)
                    withActivity(holder, PhotoAddedCallback)

                    val base64 = file.fileToBase64()

                    CoreUtils.log("Editor: addPhotoToCanvas, base64")
                    addImage(JSONObject().put("base_64", base64))
                }
            } else {
                CoreUtils.log("Editor: addPhotoToCanvas, !isUploadable")
                // Non-uploadable photos are sent by URL, and in print review the same thumbnail
                // URL is also passed as preload.
                addImage(JSONObject().put("url", photo.thumbUrl).apply { if (activity.printReview) put("preload", photo.thumbUrl) })
            }
        } catch (t: Throwable) {
            CoreUtils.report(Exception("add image failed", t))
            // PhotoFailedCallback gets true only when the id was registered and not yet cleared,
            // e.g. a failure while encoding the base64 file.
            withActivity(holder, PhotoFailedCallback(holder.activityRef.get()?.backgroundIds?.remove(base64UploadId) == true, t))
        }
    }
}
