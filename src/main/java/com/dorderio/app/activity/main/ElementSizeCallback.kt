/*
 * Once the web view size is known, chooses how to put the element on the canvas. Only the first
 * matching branch runs, and an element that matches none is ignored. Vectors and images are fitted
 * to 75% of the view, while stickers use 65%.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitSize
import com.dorderio.core.util.typeName

import org.json.JSONObject

@Suppress("unused")
class ElementSizeCallback(
    private val element: EditorElement,
    private val activity: DesignEditorActivity,
    private val previouslyDeferredEvent: Event?,
    private val event: Event?
) : (Size) -> Unit  {
    override fun invoke(webViewSize: Size) {
        when {
            // Defer the event until the project has been saved
            element.paid && activity.backgroundRemovals.isEmpty() && previouslyDeferredEvent == null -> {
                activity.pendingEvent = event
                activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.DEFER_EVENT, false)
            }
            // Licensed media from an external provider
            element.provider != null && element.provider != "noun_project" -> {
                // Runs when the media is not in the subscription, or when showMediaLicensePayment
                // returns false.
                if (!element.includedInSubscription || !activity.showMediaLicensePayment()) {
                    val element = element

                    element.willReplaceSvgId = activity.svgIdToReplace
                    activity.setImagesData(element)

                    val object_ = JSONObject().apply {
                        // Only the "sstk" provider adds external source, id and keep_box_size;
                        // other providers pass an empty object.
                        if (element.provider == "sstk") put("external_source", element.provider!!).put("external_id", element.licenseId).put("keep_box_size", true)
                    }

                    // Clean vectors go through as icons with their URL and license JSON; all other
                    // licensed media are placed as online-URL media with the license data copied
                    // over.
                    if (element.isVector && element.cleanIcon)
                        activity.placeVectorOrImageOnCanvas(typeName(BrandKitAssetType.ICON), true, element.thumbUrl!!, fitSize(element.size!!, webViewSize, .75f), element.url, object_, element)
                    else
                        activity.placeSelectedPhotos(Media(Media.typeOnlineUrl).also { it.copyLicenseDataFrom(element) }, null, webViewSize)
                }
            }
            // Sticker
            element.url == element.id -> {
                val (sizeJson, positionJson) = DesignEditorActivity.stickerSizeAndPosition(element.size!!, webViewSize, .65f)
                val joParams = JSONObject().put("sticker_id", element.id).put("size", sizeJson)
                    .put("position", positionJson).put("thumb_src", element.thumbUrl)
                activity.webView?.runCommand("sticker", joParams.toString(), AddStickerToCanvasResult(activity), AddStickerToCanvasError(activity))
            }
            // Basic vector
            element.cleanIcon && element.size != null -> {
                activity.placeVectorOrImageOnCanvas(typeName(BrandKitAssetType.ICON), true, element.thumbUrl!!, fitSize(element.size!!, webViewSize, .75f), element.url)
            }
            // Fallback for sized elements that are not clean; no URL is passed, so only the
            // thumbnail is used. An element with a null size places nothing here.
            element.size != null -> {
                activity.placeVectorOrImageOnCanvas(typeName(BrandKitAssetType.ICON), false, element.thumbUrl!!, fitSize(element.size!!, webViewSize, .75f))
            }
        }
    }
}
