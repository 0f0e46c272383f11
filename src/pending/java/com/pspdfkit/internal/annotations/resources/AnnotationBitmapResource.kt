/*
 * Holds an annotation's image in one of three forms: an in-memory Bitmap, its encoded bytes, or
 * the id of an image resource already stored with the native annotation. A caller supplies a
 * Bitmap or bytes through a constructor. attach then encodes the Bitmap if needed, passes the
 * bytes to the native resource manager, reads back the resulting id and drops the in-memory
 * copies. loadBitmap and hasImageResource check the in-memory forms first and fall back to
 * querying the native resource by id. They reach native data only once the annotation is attached
 * and an id is known.
 */
package com.pspdfkit.internal.annotations.resources

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.document.providers.ByteArrayDataProvider
import com.pspdfkit.internal.jni.NativeImageScaleMode
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.ceil

/**
 * A class that can save and load bitmap resources related to annotations.
 */
open class AnnotationBitmapResource : AnnotationResource {

    /**
     * Null until attach succeeds or the id constructor supplies one. loadBitmap needs it once the
     * in-memory forms are gone.
     */
    var imageResourceId: String? = null
        private set

    val annotation: Annotation

    /**
     * When true and a Bitmap is held, attach fits the image inside the bounding box while keeping
     * its proportions.
     */
    private val keepAspectRatio: Boolean

    private var bitmap: Bitmap? = null

    /**
     * Encoded image bytes, set by the byte constructor or produced by compressBitmap and cached
     * there.
     */
    private var compressedBitmap: ByteArray? = null

    constructor(annotation: Annotation, keepAspectRatio: Boolean = false) {
        this.annotation = annotation
        this.keepAspectRatio = keepAspectRatio
    }

    @JvmOverloads
    constructor(annotation: Annotation, bitmap: Bitmap, keepAspectRatio: Boolean = false) : this(annotation, keepAspectRatio) {
        this.bitmap = bitmap
        this.dirty = true
        this.suppressUpdates = true
    }

    constructor(annotation: Annotation, compressedBitmap: ByteArray) : this(annotation, false) {
        this.compressedBitmap = compressedBitmap
        this.dirty = true
        this.suppressUpdates = true
    }

    /**
     * Refers to an image already stored for the annotation, so unlike the other data constructors
     * it leaves dirty and suppressUpdates untouched.
     */
    constructor(annotation: Annotation, imageResourceId: String) : this(annotation, false) {
        this.imageResourceId = imageResourceId
    }

    override fun attach(): Boolean {
        // Returns false with no side effects when the annotation is detached or hasChanges is
        // false.
        if (!annotation.isAttached() || !hasChanges()) return false

        val nativeAnnotation = annotation.internal.requireNativeAnnotation()

        // Null means neither a Bitmap nor bytes are held, so there is nothing to write.
        val compressedBitmap = compressBitmap() ?: return false

        val dataProvider = ByteArrayDataProvider(compressedBitmap)

        val pspdfDataProvider = DataProviderShim(dataProvider)

        val bitmap = bitmap
        // Aspect-ratio fitting needs the Bitmap's pixel size, so a resource built from bytes alone
        // always takes the SCALE_TO_FILL branch.
        if (bitmap != null && keepAspectRatio) {
            // sort() orders the edges so that width() and height() are not negative.
            val boundingBox = annotation.boundingBox.apply { sort() }
            // CENTER scales uniformly by the smaller ratio and centres the result. A 200x100
            // bitmap in a 100x100 box scales by 0.5 to 100x50 and shifts down by 25.
            val matrix = Matrix().apply {
                setRectToRect(
                    RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                    RectF(0f, 0f, boundingBox.width(), boundingBox.height()),
                    Matrix.ScaleToFit.CENTER,
                )
            }
            annotation.internal.nativeResourceManager.setImageResource(
                nativeAnnotation,
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                matrix,
                null,
                pspdfDataProvider,
            )
        } else {
            // Passes no source rect and no matrix, and selects SCALE_TO_FILL instead.
            annotation.internal.nativeResourceManager.setImageResource(
                nativeAnnotation,
                null,
                null,
                NativeImageScaleMode.SCALE_TO_FILL,
                pspdfDataProvider,
            )
        }
        // The id is read back from the native annotation. A null or empty id means the image was
        // not stored.
        imageResourceId = annotation.internal.nativeResourceManager.findImageResource(nativeAnnotation)
        if (imageResourceId.isNullOrEmpty()) {
            PdfLog.e(TAG, "Couldn't set annotation bitmap")
            return false
        }

        // On success the in-memory copies are released, so later reads go through imageResourceId
        // and the native resource.
        dirty = false
        this.bitmap = null
        this.compressedBitmap = null

        return true
    }

    /**
     * Loads the previously saved bitmap as a Bitmap.
     */
    fun loadBitmap(): Bitmap? {
        // A held Bitmap is returned as it is, without consulting the native side.
        if (bitmap != null) return bitmap

        val nativeAnnotation = annotation.internal.nativeAnnotation
        // A resource holding only bytes returns null here until attach has stored it and set an
        // id.
        if (imageResourceId == null || !annotation.isAttached() || nativeAnnotation == null) {
            return null
        }

        val info = annotation.internal.nativeResourceManager.getImageInformation(nativeAnnotation, imageResourceId!!)
            ?: return null

        // abs keeps the fallback size positive when the rect's edges are reversed.
        val downloadedBitmapSize = info.originalSize
            ?: Size(
                abs(info.rect.width()),
                abs(info.rect.height()),
            )
        // Dimensions round up, so 10.2 x 5.0 becomes an 11 x 5 ARGB_8888 bitmap, which
        // getImageResource then fills.
        val bitmap = Bitmap.createBitmap(
            (ceil(downloadedBitmapSize.width.toDouble())).toFloat().toInt(),
            (ceil(downloadedBitmapSize.height.toDouble())).toFloat().toInt(),
            Bitmap.Config.ARGB_8888,
        )

        val resourceResult = annotation.internal.nativeResourceManager.getImageResource(nativeAnnotation, imageResourceId!!, bitmap)
        if (resourceResult.hasError) {
            PdfLog.e(TAG, "Couldn't retrieve annotation bitmap: %s", resourceResult.errorString)
            return null
        }

        // Copies the native alpha flag onto the new bitmap.
        bitmap.setHasAlpha(info.hasAlpha)

        return bitmap
    }

    /**
     * Returns a compressed bitmap representation of the annotation resource.
     */
    fun compressBitmap(): ByteArray? {
        if (bitmap == null && compressedBitmap == null) {
            return null
        }

        // Encodes only when no bytes are cached. Cached bytes are returned unchanged, even if
        // setBitmap has since replaced the Bitmap.
        if (compressedBitmap == null && bitmap != null) {
            val outputStream = ByteArrayOutputStream()
            // Bitmaps with alpha use lossless PNG so transparency survives. Opaque ones use JPEG
            // at quality 99.
            if (bitmap!!.hasAlpha()) {
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } else {
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 99, outputStream)
            }
            compressedBitmap = outputStream.toByteArray()
        }

        return compressedBitmap
    }

    /**
     * @return True if this resource has an imageResource attached to it, false otherwise.
     */
    open fun hasImageResource(): Boolean {
        // Pending in-memory data counts as an image even before attach.
        if (bitmap != null || compressedBitmap != null) return true

        if (imageResourceId == null) return false

        val nativeAnnotation = annotation.internal.nativeAnnotation
        if (!annotation.isAttached() || nativeAnnotation == null) return false

        // Otherwise the image exists only if the native side still returns information for the id.
        return annotation.internal.nativeResourceManager.getImageInformation(nativeAnnotation, imageResourceId!!) != null
    }

    fun getBitmap(): Bitmap? = bitmap

    /**
     * Only replaces the field. It neither marks the resource dirty nor clears the cached bytes.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun getCompressedBitmap(): ByteArray? = compressedBitmap

    fun setCompressedBitmap(compressedBitmap: ByteArray?) {
        this.compressedBitmap = compressedBitmap
    }

    companion object {
        private const val TAG = "PSPDF.AnnotBitmapRes"
    }
}
