/*
 * VideoPart models one item of a project's page list: a video, image or GIF, blank frame, fade,
 * audio clip or the "add" entry. It holds the item's source files, crop, rotation, flips, trim,
 * speed and volume. Trim is always stored in forward order in startTime and endTime; when reverse
 * is set, the setters and trimStart and getEffectiveEnd mirror it around baseDuration.
 * getSegmentIndex ties an item that is not itself a segment to one of project.segments, and
 * postUpdate and the two replace methods send Events with that index. getCropTransformation and
 * applyTransform turn crop, rotation and flips into a CropTransformation or a TextureView matrix.
 */
package com.dorderio.app.model

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.CropTransformation
import com.dorderio.app.utilities.TransformHelper
import com.dorderio.app.utilities.supportsSegments
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.addVideoPart
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.app.utilities.test.videoSourcePicker
import com.dorderio.core.base.getString
import com.dorderio.core.fragment.PickerItem
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.isContentUriString
import com.dorderio.core.util.toJson
import com.dorderio.core.util.uiThread
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.dorderio.core.base.appContext
import com.dorderio.core.util.fileHash
import java.io.File
import kotlin.math.abs

/**
 * equals is not overridden, so the list lookups below (pages.indexOf, segments.contains) match
 * this exact instance and never an equal-looking copy such as a clone.
 */
class VideoPart(@field:KeepName var type: VideoPart.Type) : Cloneable {
    /**
     * Each constant gives a test key, an icon, an "add" text, a "create" text that falls back to
     * the add text, and an optional transition title. The labels read the companion flags adding
     * and showBeta. These flags are shared by every constant, so they must be set before a picker
     * reads title or contentDescription.
     */
    enum class Type(
        private val testKey: TestKey?,
        override val iconId: Int,
        val addTextId: Int,
        val createTextId: Int = addTextId,
        val transitionTitleId: Int? = null
    ) : PickerItem {
        VIDEO(addVideoPart.button.addVideo, R.drawable.ic_video_library_24dp, R.string.add_video, R.string.start_from_video),
        IMAGE(addVideoPart.button.addImageOrGif, R.drawable.ic_collections_24dp, R.string.add_image_or_gif, R.string.start_from_image_or_gif),
        BLANK(addVideoPart.button.addBlankFrame, R.drawable.ic_format_paint_24dp, R.string.add_blank_frame, R.string.start_from_blank, R.string.blank_frame),
        FADE(addVideoPart.button.addFade, R.drawable.ic_fade_24dp, R.string.add_fade, transitionTitleId = R.string.fade),
        AUDIO(audioPicker.button.addAudio, R.drawable.ic_library_music_24dp, R.string.add_audio),
        /**
         * The ADD label is chosen once, when the enum is first loaded, from supportsSegments().
         */
        ADD(null, R.drawable.ic_add_24dp, if (supportsSegments()) R.string.add_segment else R.string.add_video) {
            override val title: String? = null

            // ADD exposes a resource id instead of a string; its title is null.
            override val titleId: Int?
                get() = if (adding) addTextId else createTextId
        };

        override val titleId: Int? = null

        final override val icon: Drawable? = null

        /**
         * When adding, this is the add text; otherwise it is the create text, with the beta string
         * joined by a space when showBeta is on.
         */
        override val title: String?
            get() =
                if (adding)
                    getString(addTextId)
                else
                    if (showBeta)
                        getString(createTextId) + ' ' + getString(R.string.beta)
                    else
                        getString(createTextId)

        /**
         * True only for BLANK and FADE, the two constants given a transitionTitleId.
         */
        fun hasTransitionTitle() = transitionTitleId != null

        /**
         * When adding, this is the constant's own test key, which is null for ADD. Otherwise
         * VIDEO, IMAGE, BLANK and ADD map to the source-picker keys, and FADE and AUDIO get null.
         */
        final override val contentDescription: String?
            get() {
                return (if (adding) testKey else when (this) {
                    VIDEO -> videoSourcePicker.button.startFromVideo
                    IMAGE -> videoSourcePicker.button.startFromImageOrGif
                    BLANK -> videoSourcePicker.button.startFromBlank
                    ADD -> videoSourcePicker.button.addVideo
                    else -> null
                })?.key
            }

        companion object {
            var adding: Boolean = false

            var showBeta: Boolean = false
        }
    }

    @field:KeepName
    var path: String? = null
    /**
     * When set, this is preferred over path by sourceUri.
     */
    @field:KeepName
    var originalUri: String? = null

    @field:KeepName
    var color: String? = null
    @field:KeepName
    var rotation: Int = 0
    /**
     * In unrotated source pixels: getCropTransformation divides its edges by baseWidth and
     * baseHeight.
     */
    @field:KeepName
    var cropArea: Rect? = null

    @field:KeepName
    var baseWidth: Int = 0
    @field:KeepName
    var baseHeight: Int = 0
    @field:KeepName
    var baseDuration: Long = 0

    @Transient
    var size: Size = Size(0f, 0f) // Cache

    /**
     * With fitStretch, the project size object itself is returned. Otherwise the crop size after
     * rotation is written into the cached size and returned, so later calls overwrite what an
     * earlier caller holds. Example: a 1920x1080 source at rotation 90 with no crop gives
     * 1080x1920.
     */
    fun getFittedSize(projectSize: Size): Size {
        if (!fitStretch) {
            // The transient cache may be missing after deserialization
            @Suppress("SENSELESS_COMPARISON")
            if (size != null) {
                size.width = getCropWidth().toFloat()
                size.height = getCropHeight().toFloat()
            } else {
                size = Size(getCropWidth().toFloat(), getCropHeight().toFloat())
            }
            return size
        }

        return projectSize
    }

    /**
     * An endTime of 0 means "to the end": getEndTimeValue replaces it, and any value past
     * baseDuration, with baseDuration.
     */
    @SerializedName("endTime")
    private var endTime: Long = 0
    @SerializedName("startTime")
    private var startTime: Long = 0
    /**
     * Audio parts use this as their timeline position when getSegmentIndex picks the segment
     * playing under them.
     */
    @field:KeepName
    var positionTime: Long = 0
    @field:KeepName
    var loop: Boolean = false
    @field:KeepName
    var reverse: Boolean = false
    @field:KeepName
    var reversePath: String? = null
    @field:KeepName
    var speed: Float = 1f
    @field:KeepName
    var volume: Float = 1f

    @field:KeepName
    var flipHorizontally: Boolean = false
    @field:KeepName
    var flipVertically: Boolean = false
    @field:KeepName
    var fitStretch: Boolean = false

    @field:KeepName
    var codec: String? = null

    val sourceUri: String? get() = originalUri ?: path

    /**
     * Returns how long the part lasts on the timeline before speed is applied.
     */
    fun getTimelineDuration() =
        when (type) {
            Type.VIDEO, Type.AUDIO -> getPlayDuration()
            Type.IMAGE, Type.BLANK, Type.FADE -> 1000L
            Type.ADD -> 0L
        }

    /**
     * In reverse mode the reversed file is used and may be null. Otherwise sourceUri is used only
     * when it is a plain file path that can be read. A content URI or an unreadable file falls
     * back to path.
     */
    fun getPlaybackPath(): String? {
        if (reverse)
            return reversePath
        else {
            val readableUri = if (sourceUri?.isContentUriString() == true) null else sourceUri
            return if (readableUri != null && File(readableUri).canRead()) sourceUri else path
        }
    }

    /**
     * For still parts the speed is 1000 divided by baseDuration. For example, baseDuration 3000
     * gives about 0.333, and the timeline value 1000 divided by it gives back 3000. A baseDuration
     * of 0 makes the speed infinite and the real duration 0.
     */
    fun getPlaybackSpeed(): Float {
        return if (isVideo || isAudio) {
            speed
        } else {
            1000f / getPlayDuration().toFloat()
        }
    }

    /**
     * In reverse, the stored end is mirrored. Example: baseDuration 10000, startTime 2000 and
     * endTime 7000 give trimStart 3000, trimEnd 8000 and a play duration of 5000.
     */
    val trimStart: Long
        get() {
            return if (reverse) {
                baseDuration - getEndTimeValue()
            } else {
                startTime
            }
        }

    val trimEnd: Long
        get() {
            return getEffectiveEnd()
        }

    /**
     * Any rotation that is not a multiple of 180 swaps the axes, including -90 and 270.
     */
    fun getCropWidth() =
        if ((rotation % 180) == 0)
            cropArea?.width() ?: baseWidth
        else
            cropArea?.height() ?: baseHeight

    fun getCropHeight() =
        if ((rotation % 180) == 0)
            cropArea?.height() ?: baseHeight
        else
            cropArea?.width() ?: baseWidth

    /**
     * This getter has a side effect: a missing or overlong endTime is written back as
     * baseDuration.
     */
    fun getEndTimeValue() = if (endTime == 0L || endTime > baseDuration) baseDuration.also { endTime = it } else endTime

    /**
     * Non-video, non-audio parts ignore trim and report baseDuration untrimmed.
     */
    fun getPlayDuration(): Long {
        if (!isVideo && !isAudio)
            return baseDuration

        if (getEndTimeValue() == 0L || getEndTimeValue() > baseDuration)
            endTime = baseDuration

        return getEffectiveEnd() - trimStart
    }

    val isVideo get() = type == Type.VIDEO
    val isImage get() = type == Type.IMAGE
    val isAudio get() = type == Type.AUDIO
    val hasTransitionTitle get() = type.hasTransitionTitle()

    /**
     * Below 3000, the two values must match exactly. Above it, they may differ by 1% of the larger
     * value. Example: 100000 against 100900 allows up to 1009, so the result is true.
     */
    fun isNearlyDuration(other: Long): Boolean =
        if (baseDuration.coerceAtLeast(other) < 3_000L)
            other == baseDuration
        else
            abs(other - baseDuration) <= baseDuration.coerceAtLeast(other) / 100

    fun getFile() = path?.let { File(it) }

    /**
     * Example with baseDuration 10000: an untrimmed end of 10000 follows a new duration of 12000.
     * A trimmed end of 6000 stays where it is. An end of 11000 with a new duration of 8000 is
     * pulled to 8000.
     */
    fun updateDuration(duration: Long) {
        // Move the end along with the duration unless the part was trimmed within the new duration.
        if (getEndTimeValue() == 0L || getEndTimeValue() == baseDuration || getEndTimeValue() > duration) {
            endTime = duration
        }
        baseDuration = duration
    }

    fun getEffectiveEnd() = if (reverse) baseDuration - startTime else getEndTimeValue()

    /**
     * In reverse, the start of the played range is the forward end. With baseDuration 10000,
     * setStartTime(3000) stores endTime 7000, and trimStart then reads 3000.
     */
    fun setStartTime(time: Long) {
        if (reverse) {
            endTime = baseDuration - time
        } else {
            startTime = time
        }
    }

    /**
     * This mirrors setStartTime: in reverse, the played end becomes the forward startTime.
     */
    fun setEndTime(time: Long) {
        if (reverse) {
            startTime = baseDuration - time
        } else {
            endTime = time
        }
    }

    /**
     * A crop edge past the new width is clamped to it. Its left edge is pulled in so at least 40
     * pixels remain where possible, never below 0. Example: a crop spanning 280 to 500 on a new
     * width of 300 becomes 260 to 300, while one spanning 100 to 500 keeps left at 100.
     */
    fun setWidth(width: Int) {
        cropArea?.apply {
            if (right > width) {
                right = width
                if (left > width - 40)
                    left = (width - 40).coerceAtLeast(0)
            }
        }

        baseWidth = width
    }

    /**
     * This works like setWidth for the vertical axis, keeping a 40-pixel minimum height.
     */
    fun setHeight(height: Int) {
        cropArea?.apply {
            if (bottom > height) {
                bottom = height
                if (top > height - 40)
                    top = (height - 40).coerceAtLeast(0)
            }
        }

        baseHeight = height
    }

    /**
     * This deep-copies the part through a JSON round trip. Transient state such as the size cache
     * is not copied, and a failed parse throws on the non-null assertion.
     */
    public override fun clone(): VideoPart = toJson().fromJson(object : TypeToken<VideoPart>() {}, "")!!

    /**
     * A crop is passed as fractions of the source size. Example: on a 1920x1080 source, a crop at
     * left 480 that is 960 wide and spans the full height gives 0.25, 0, 0.5, 1. With no crop but
     * a flip or rotation, the two-argument constructor is used. With neither, the result is null.
     */
    fun getCropTransformation(fitSize: Size): CropTransformation? {
        val cropArea = cropArea

        val transformation: CropTransformation? = if (cropArea != null) {
            CropTransformation(
                cropArea.left.toFloat() / baseWidth.toFloat(),
                cropArea.top.toFloat() / baseHeight.toFloat(),
                cropArea.width().toFloat() / baseWidth.toFloat(),
                cropArea.height().toFloat() / baseHeight.toFloat()
            )
        } else if (
            flipHorizontally || flipVertically || rotation != 0
        ) {
            CropTransformation(1f, 1f)
        } else {
            null
        }

        if (transformation != null) {
            // The angle and both scale factors fall back to 0 and 1 when
            // CropTransformation.isInvalid rejects them, for example a scale from a zero crop
            // size.
            transformation.angle = rotation.toFloat().takeUnless { CropTransformation.isInvalid(it) } ?: 0f
            transformation.flip(flipHorizontally, flipVertically, CropTransformation.FlipMode.AFTER_CROP_AND_ROTATE)
            // This is a stretch-to-fit scale. Example: a 960-wide crop in a 1920-wide fit size
            // gives scaleX 2.
            val scaleX = if (fitStretch) fitSize.width / getCropWidth().toFloat() else 1f
            val scaleY = if (fitStretch) fitSize.height / getCropHeight().toFloat() else 1f
            transformation.scaleFactorX = scaleX.takeUnless { CropTransformation.isInvalid(it) } ?: 1f
            transformation.scaleFactorY = scaleY.takeUnless { CropTransformation.isInvalid(it) } ?: 1f
        }

        return transformation
    }

    fun replaceAudio(activity: FragmentActivity?, project: VideoProject, uri: String, callback: (VideoPart?, Throwable?) -> Unit) {
        // The part counts as invalid when its local file is missing. Such a part is then announced
        // as newly added instead of updated.
        val wasInvalid = getFile()?.exists() != true

        VideoProject.createAudio(activity, uri) { part, t ->
            if (part != null) {
                // The new part takes this part's slot in pages before any segment update, so
                // recomputed segments already contain it.
                project.pages[project.pages.indexOf(this@VideoPart)] = part

                // Any reversed copy on the new part is deleted and cleared, so it starts without
                // one.
                part.reversePath?.let {
                    File(it).delete()
                    part.reversePath = null
                }

                if (wasInvalid)
                    project.updateSegments(true)

                // Events and the callback run on the UI thread, on success and on failure alike.
                uiThread {
                    if (wasInvalid) {
                        val segmentIndex = part.getSegmentIndex(project)

                        Event("cmdAddVideoPart", part.positionTime.toString(), segmentIndex, data = project, part = part)
                            .send(0L)
                    } else {
                        part.postUpdate(project, true)
                    }

                    callback(part, null)
                }
            } else {
                uiThread {
                    callback(null, t)
                }
            }
        }
    }

    fun replaceVideoOrImage(
        activity: FragmentActivity?,
        project: VideoProject,
        uri: String,
        canAddImage: Boolean,
        canAddVideo: Boolean,
        onStart: ((service: Context) -> Unit)?,
        callback: (VideoPart?, Throwable?) -> Unit
    ) {
        // The segment list is captured before the asynchronous creation, so notifySegmentsChanged
        // can compare the old list with the new one.
        val originalSegments = project.segments
        val wasInvalid = !originalSegments.contains(this)

        VideoProject.createVideoOrImage(activity, uri, canAddImage, canAddVideo, onStart) { segment, t ->
            if (segment != null) {
                project.pages[project.pages.indexOf(this@VideoPart)] = segment

                segment.reversePath?.let {
                    File(it).delete()
                    segment.reversePath = null
                }

                // This deletes this part's local copy at path when it differs from its source and
                // the new part does not share that source.
                if (sourceUri != null && sourceUri != path && sourceUri != segment.sourceUri)
                    File(path!!).delete()

                if (wasInvalid)
                    project.updateSegments(true)

                uiThread {
                    if (wasInvalid)
                        project.notifySegmentsChanged(originalSegments, addedPart = segment)
                    else
                        segment.postUpdate(project, true)

                    callback(segment, null)
                }
            } else {
                uiThread {
                    callback(null, t)
                }
            }
        }
    }

    /**
     * Segments are recomputed first so that the index sent in the event refers to the current
     * list.
     */
    fun postUpdate(project: VideoProject, refresh: Boolean) {
        project.updateSegments(true)

        val segmentIndex = getSegmentIndex(project)

        Event(
            "cmdUpdateVideoPart",
            number = segmentIndex,
            data = project,
            part = this,
            refresh = refresh
        ).send(0L)
    }

    /**
     * Returns the index in [segments] of this part or, for parts that are not segments themselves, of the
     * neighbour in [VideoProject.pages] it is linked to according to [mode]; -1 if there is none.
     */
    fun getSegmentIndex(
        project: VideoProject,
        mode: TransitionLinking = TransitionLinking.NEAREST_PREFERRING_NEXT,
        stage: Int = project.pages.indexOf(this),
        segments: List<VideoPart> = project.segments
    ): Int {
        // Holds the result and stays -1 until a linked segment is found.
        var trimIndex = -1

        if (segments.isEmpty())
            return trimIndex

        if (segments.contains(this)) {
            return segments.indexOf(this)
        }

        // Videos and images that are not segments, and the NONE mode, return -1.
        if (!isVideo && !isImage && mode != TransitionLinking.NONE) {
            if (isAudio) { // Audio links to the segment playing at its position
                var currentDuration = 0L
                var clipDuration: Long
                var index = -1

                // This adds speed-adjusted segment durations until the total reaches positionTime.
                // Example: segments of 4000, 3000 and 5000 with positionTime 5000 give 1. A
                // position of exactly 4000 gives 0. A position past the end gives the last index.
                do {
                    index++
                    val nextClip = segments[index]

                    clipDuration = (nextClip.getTimelineDuration().toFloat() / nextClip.getPlaybackSpeed()).toLong()
                    currentDuration += clipDuration
                } while (index < segments.lastIndex && currentDuration < positionTime)

                return index
            }

            // invalidArea tracks the forward search over later pages, and ready the backward
            // search; NEXT turns off the backward one and PREVIOUS the forward one.
            var invalidArea = mode != TransitionLinking.PREVIOUS
            var ready = mode != TransitionLinking.NEXT

            var iterator = 1

            // Walk outwards from the stage until a linked neighbour is found or both directions are done.
            while (trimIndex < 0 && (invalidArea || ready)) {
                // iterator is the distance from the stage; a missing page ends that direction.
                val left = if (ready) project.pages.getOrNull(stage - iterator) else null
                val eager = if (invalidArea) project.pages.getOrNull(stage + iterator) else null

                when (mode) {
                    // The previous page is checked first, so at equal distance it wins and the
                    // next page only fills an empty result.
                    TransitionLinking.PREVIOUS, TransitionLinking.NEAREST_PREFERRING_PREVIOUS -> {
                        if (ready) {
                            when {
                                left == null -> ready = false
                                // For BLANK and FADE any neighbour qualifies; for ADD only a video
                                // or image does. A qualifying page that is not in segments yields
                                // -1 and still ends that direction. A segment of another kind ends
                                // it without linking.
                                left.isVideo || left.isImage || type == Type.BLANK || type == Type.FADE -> {
                                    trimIndex = segments.indexOf(left)
                                    ready = false
                                }
                                segments.contains(left) -> ready = false
                            }
                        }

                        if (invalidArea) {
                            when {
                                eager == null -> invalidArea = false
                                eager.isVideo || eager.isImage || type == Type.BLANK || type == Type.FADE -> {
                                    if (trimIndex < 0) {
                                        trimIndex = segments.indexOf(eager)
                                    }

                                    invalidArea = false
                                }
                                segments.contains(eager) -> invalidArea = false
                            }
                        }
                    }
                    // This mirrors the branch above with the next page checked first. Example:
                    // pages video, fade, video at stage 1 link the fade to the second video's
                    // segment index.
                    TransitionLinking.NEXT, TransitionLinking.NEAREST_PREFERRING_NEXT -> {
                        if (invalidArea) {
                            when {
                                eager == null -> invalidArea = false
                                eager.isVideo || eager.isImage || type == Type.BLANK || type == Type.FADE -> {
                                    trimIndex = segments.indexOf(eager)
                                    invalidArea = false
                                }
                                segments.contains(eager) -> invalidArea = false
                            }
                        }

                        if (ready) {
                            when {
                                left == null -> ready = false
                                left.isVideo || left.isImage || type == Type.BLANK || type == Type.FADE -> {
                                    if (trimIndex < 0) {
                                        trimIndex = segments.indexOf(left)
                                    }

                                    ready = false
                                }
                                segments.contains(left) -> ready = false
                            }
                        }
                    }
                    TransitionLinking.NONE -> {}
                }

                iterator++
            }
        }

        return trimIndex
    }

    /**
     * These modes choose which neighbouring pages getSegmentIndex may link to and which side wins
     * at equal distance.
     */
    enum class TransitionLinking {
        NONE,
        NEAREST_PREFERRING_NEXT,
        NEAREST_PREFERRING_PREVIOUS,
        NEXT,
        PREVIOUS;
    }

    companion object {
        /**
         * Each speed-adjusted duration is truncated to a whole number before summing. Example: a
         * 10000 video at speed 2 gives 5000, and an image with baseDuration 3000 gives 3000.
         */
        fun getTotalDuration(segments: List<VideoPart>): Long =
            segments.sumOf { (it.getTimelineDuration().toFloat() / it.getPlaybackSpeed()).toLong() }
    }

    fun applyTransform(view: TextureView) {
        // TransformHelper is a single shared object; its fields carry state between the steps
        // below.
        val transformHelper = TransformHelper

        val cropArea = cropArea
        if (cropArea != null)
            transformHelper.setCrop(baseWidth, baseHeight, cropArea.left, cropArea.top, cropArea.right, cropArea.bottom)
        else
            transformHelper.setCrop(baseWidth, baseHeight, 0, 0, baseWidth, baseHeight)

        transformHelper.rotation = rotation.toFloat()
        // Normalizes the rotation to the range 0 to 360, so -90 becomes 270.
        while (transformHelper.rotation < 0f)
            transformHelper.rotation += 360f
        transformHelper.rotation %= 360f

        transformHelper.flipHorizontally = flipHorizontally
        transformHelper.flipVertically = flipVertically

        val width = view.width
        val height = view.height
        val matrix = transformHelper.matrix

        synchronized(transformHelper) {
            val viewWidth = width.toFloat()
            val centerX = viewWidth / 2f
            val viewHeight = height.toFloat()
            val centerY = viewHeight / 2f
            matrix.reset()

            val rect = transformHelper.rect
            rect.set(transformHelper.cropRect)
            transformHelper.rotatedWidth = transformHelper.contentWidth
            transformHelper.rotatedHeight = transformHelper.contentHeight
            // An unknown content size falls back to the view size, and an empty crop falls back to
            // the whole content.
            if (transformHelper.rotatedWidth == 0f || transformHelper.rotatedHeight == 0f) {
                transformHelper.rotatedWidth = viewWidth
                transformHelper.rotatedHeight = viewHeight
            }
            if (rect.width() == 0f || rect.height() == 0f) {
                rect.set(0f, 0f, transformHelper.rotatedWidth, transformHelper.rotatedHeight)
            }

            if (transformHelper.rotation != 0f) {
                // Rotate the crop rect around the content centre, swapping the content size on quarter turns
                matrix.setTranslate(-transformHelper.rotatedWidth / 2f, -transformHelper.rotatedHeight / 2f)
                matrix.mapRect(rect)
                matrix.reset()
                matrix.setRotate(transformHelper.rotation)
                matrix.mapRect(rect)
                if (transformHelper.rotation % 180f == 90f) {
                    val rotatedWidth = transformHelper.rotatedWidth
                    transformHelper.rotatedWidth = transformHelper.rotatedHeight
                    transformHelper.rotatedHeight = rotatedWidth
                }
                matrix.reset()
                matrix.setTranslate(transformHelper.rotatedWidth / 2f, transformHelper.rotatedHeight / 2f)
                matrix.mapRect(rect)
                matrix.reset()
                // The view is rotated about its centre. On quarter turns it is rescaled by the
                // aspect ratios so the rotated frame fills the view; a 1080x1920 view scales x by
                // 0.5625 and y by about 1.78.
                matrix.postRotate(transformHelper.rotation, centerX, centerY)
                if (transformHelper.rotation % 180f == 90f) {
                    matrix.postScale(viewWidth / viewHeight, viewHeight / viewWidth, centerX, centerY)
                }
            }

            val scale = transformHelper.scale
            // This fills the shared scale object from the view size, the rotated content size and
            // the rotated crop rect.
            TransformHelper.computeScale(width, height, transformHelper.rotatedWidth, transformHelper.rotatedHeight, rect, scale)
            if (scale.scaleX != 1f || scale.scaleY != 1f) {
                matrix.postScale(scale.scaleX, scale.scaleY, scale.pivotX, scale.pivotY)
            }
            // Flips are applied last, about the view centre, so they mirror the final on-screen
            // image.
            if (transformHelper.flipHorizontally) {
                matrix.postScale(-1f, 1f, centerX, centerY)
            }
            if (transformHelper.flipVertically) {
                matrix.postScale(1f, -1f, centerX, centerY)
            }
        }

        // The view is redrawn only after the matrix is complete.
        view.setTransform(matrix)
        view.invalidate()
    }

    /** Where the video tools write this part played backwards. */
    fun reversedFile(): File = File(File(appContext.filesDir, "reversed").apply { mkdirs() }, "${path.orEmpty().fileHash}.mp4")

    /**
     * The file name comes from a hash of path, so parts with the same path share one reversed
     * file, and each call creates the reversed directory if needed.
     */
    fun reversedPath(): String = reversedFile().path

    /** The time scale of the video's track, as the metadata gives it (0 when unknown). */
    var timeScale: Int = 0
}
