package com.dorderio.app.model

import android.graphics.RectF
import org.json.JSONObject

/**
 * A photo or video that the user picked for a design: a local file to upload, an online image
 * (stock, icons, the user's assets) or a YouTube video. [type] says which; [size] is its size in
 * pixels, [orientation] its rotation in degrees.
 */
class Media(var type: Int) : Licenseable {
    /** For Gson, which then sets [type] from the JSON. */
    constructor() : this(typeLocalUrl)

    override var url: String? = null
    override var thumbUrl: String? = null

    /** The local file, as a path or a file: URL. */
    var fileUrl: String? = null

    var size: Size = Size(0f, 0f)
    var orientation: Int = 0
    var flippedHorizontally: Boolean = false
    var flippedVertically: Boolean = false
    var cropRect: RectF? = null

    /** The size of the image that the page layout asked for. */
    var layoutSize: String? = null

    /** The file extension once the content is known ("svg", "gif", ...), without the dot. */
    var confirmedExtension: String? = null

    var assetId: String? = null
    var assetName: String? = null
    var mediaId: String? = null
    var description: String? = null
    var epochDate: Long = 0L

    /** The id that the back-end gave the uploaded file. */
    var platformPhotoId: String? = null

    /** The renditions of an online image, as JSON. */
    var platformPhotoSizes: String? = null

    /** The back-end's answer to the finished upload, as JSON; null until the upload is done. */
    var uploadAsyncResponse: String? = null

    /** Upload progress, from 0 to 1. */
    @Volatile
    var progress: Float = 0f

    var selected: Boolean = false
    override var thumbSize: Size? = null

    override var provider: String? = null
    override var licenseId: String? = null
    override var paid: Boolean = false
    override var includedInSubscription: Boolean = false
    override var purchaseJson: String? = null
    override var priceCodeOrCredits: String? = null
    override var contentType: String? = null
    override var willReplaceSvgId: String? = null

    /** Only local files are uploaded before they are placed. */
    val isUploadable: Boolean get() = type == typeLocalUrl

    fun isUploaded() = uploadAsyncResponse != null

    /** A key that stands for this media in file names: the same file gives the same key. */
    val mediaKey: String get() = (fileUrl ?: url ?: thumbUrl).orEmpty().hashCode().toUInt().toString()

    /** The file extension with its dot, as ".jpg"; ".jpg" when nothing tells. */
    val ext: String
        get() = "." + (confirmedExtension
            ?: (fileUrl ?: url)?.substringBefore('?')?.substringAfterLast('/')?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 4 }
            ?: "jpg")

    /** What the back-end is sent for media that needs no upload: the address, size and licence. */
    fun prepareOnlinePhotoDictionaryForSending(): JSONObject = JSONObject()
        .put("type", "ONLINE")
        .put("link", url)
        .put("thumb", thumbUrl)
        .put("width", size.width.toDouble())
        .put("height", size.height.toDouble())
        .put("date", epochDate.toString())
        .apply {
            description?.takeIf { it.isNotBlank() }?.let { put("comment", it) }
            provider?.let { put("external_source", it) }
            licenseId?.let { put("external_id", it) }
        }

    override fun equals(other: Any?) = this === other || other is Media && other.type == type && other.url == url && other.fileUrl == fileUrl

    override fun hashCode() = (type * 31 + url.hashCode()) * 31 + fileUrl.hashCode()

    companion object {
        const val typeLocalUrl = 0
        const val TYPE_LOCAL = typeLocalUrl
        const val typeOnlineUrl = 1
        const val typeYouTubeVideo = 2
        const val typeLibrary = 3
        const val typeAsset = 4
    }
}
