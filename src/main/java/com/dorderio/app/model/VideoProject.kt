package com.dorderio.app.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.app.utilities.okHttpClient
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.appContext
import com.dorderio.core.base.cacheDir
import com.dorderio.core.base.getObject
import com.dorderio.core.util.AsyncContext
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.cacheFileName
import com.dorderio.core.util.cacheFolderName
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.isContentUriString
import com.dorderio.core.util.isWebUrl
import com.dorderio.core.util.reportException
import com.dorderio.core.util.toJson
import com.dorderio.core.util.uiThread
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request

/**
 * A video that the video editor builds from its [pages] (video, image, blank, fade and audio
 * parts) and the [elements] laid over them; kept on the device, in the user's prefs.
 */
class VideoProject(var id: String = UUID.randomUUID().toString()) : ProjectItem {
    var title: String = ""

    /** All parts in their order on the timeline; audio parts sit among them at their position. */
    var pages: MutableList<VideoPart> = mutableListOf()

    /** The texts, stickers and pictures laid over the video. */
    var elements: MutableList<EditorElement> = mutableListOf()

    /** The size of the assembled video; 0 x 0 until its first segment gives it one. */
    var size: Size = Size(0f, 0f)

    /** The file type the video is assembled to: "mp4" or "gif". */
    var extension: String = "mp4"

    var modified: Long = System.currentTimeMillis()

    @Transient
    private var segmentCache: List<VideoPart>? = null

    /** The video and image parts whose files are there, in their order: what the video shows. */
    val segments: List<VideoPart>
        get() = segmentCache ?: findSegments().also { segmentCache = it }

    /** The first segment, which gives the project its cover; null when there is none. */
    val firstPart: VideoPart? get() = segments.firstOrNull()

    /** The name that the project's cover shares with the editor in the screen transition. */
    val transitionName: String get() = "video_$id"

    private fun findSegments() = pages.filter { (it.isVideo || it.isImage) && it.getFile()?.exists() == true }

    /**
     * Reads the segments anew from [pages], checking their files, gives the project its size from
     * the first one when it has none, and stores the project when [save] is set.
     */
    fun updateSegments(save: Boolean) {
        segmentCache = findSegments()

        if (size.width <= 0f || size.height <= 0f)
            firstPart?.let { size = Size(it.getCropWidth().toFloat(), it.getCropHeight().toFloat()) }

        if (save)
            persist(notifyChanges = false)
    }

    /**
     * Tells the editor and the lists which segments went and came since [originalSegments];
     * [addedPart] is announced as added also when it is no segment itself.
     */
    fun notifySegmentsChanged(originalSegments: List<VideoPart>, addedPart: VideoPart? = null) {
        val current = segments

        originalSegments.forEachIndexed { index, part ->
            if (part !in current)
                Event("cmdDeleteVideoPart", number = index, data = this, part = part).send(0L)
        }

        current.forEachIndexed { index, part ->
            if (part !in originalSegments)
                Event("cmdAddVideoPart", part.positionTime.toString(), index, data = this, part = part).send(0L)
        }

        if (addedPart != null && addedPart !in current)
            Event("cmdAddVideoPart", addedPart.positionTime.toString(), addedPart.getSegmentIndex(this), data = this, part = addedPart)
                .send(0L)
    }

    /**
     * Stores the project first in the user's list of video projects, replacing its older copy, and
     * tells the lists when [notifyChanges] is set.
     */
    fun persist(notifyChanges: Boolean = true) {
        modified = System.currentTimeMillis()

        val isNew = synchronized(lock) {
            val projects = storedProjects().toMutableList()
            val index = projects.indexOfFirst { it.id == id }
            if (index >= 0)
                projects.removeAt(index)
            projects.add(0, this)
            userPrefs.edit().putString(KEY_PROJECTS, projects.toJson()).apply()
            index < 0
        }

        if (notifyChanges)
            Event(if (isNew) "cmdAddVideoProject" else "cmdUpdateVideoProject", id, data = this, flag = true).send(0L)
    }

    /**
     * Makes a part of the video or image at [uri] and puts it at [index] of [pages]; [callback]
     * gets it, or the error, on the main thread. [onHeavyProcessing] hears of a download (with its
     * call) or a conversion (with null) before it starts.
     */
    fun addMedia(
        activity: FragmentActivity?,
        uri: String,
        fromImage: Boolean,
        fromGif: Boolean,
        index: Int,
        onHeavyProcessing: ((Call?) -> Unit)?,
        callback: (VideoPart?, Throwable?) -> Unit
    ) {
        val context: Context = activity ?: appContext
        val onStart: ((Context) -> Unit)? = onHeavyProcessing?.let { { _: Context -> uiThread { it(null) } } }
        val onDownload: ((Call) -> Unit)? = onHeavyProcessing?.let { { call: Call -> uiThread { it(call) } } }

        context.doAsync {
            createPart(context, uri, fromImage && !fromGif, !fromImage || fromGif, onDownload, onStart) { part, t ->
                if (part != null) {
                    val originalSegments = synchronized(lock) {
                        val before = segments
                        pages.add(index.coerceIn(0, pages.size), part)
                        updateSegments(true)
                        before
                    }

                    uiThread {
                        notifySegmentsChanged(originalSegments, addedPart = part)
                        callback(part, null)
                    }
                } else {
                    uiThread { callback(null, t) }
                }
            }
        }
    }

    /**
     * Opens the project in the video editor, with the brand kit to which its result is added and
     * whether the result goes back into the design editor or to YouTube.
     */
    fun open(
        activity: Activity,
        switchBackToLastTab: Boolean = false,
        brandKitContext: BrandKitContext? = null,
        useInEditorAfterUploadToBrandKit: Boolean = false,
        youTube: Boolean = false
    ) {
        val params = mutableListOf<Pair<String, Any>>(
            "argProjectId" to id,
            "argSwitchBackToLastTab" to switchBackToLastTab,
            "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUploadToBrandKit,
            "argYouTube" to youTube
        )
        brandKitContext?.let { params += "argBrandKitContext" to it.ordinal }

        AudioProbe.tools?.createVideoEditorIntent(null, activity, *params.toTypedArray())?.let(activity::startActivity)
    }

    /**
     * Assembles the video and adds it to the assets of [brandKitContext]; [activity] is closed
     * afterwards when [shouldCloseActivity] is set.
     */
    fun upload(
        activity: Activity,
        useInEditorAfterUploadToBrandKit: Boolean,
        brandKitContext: BrandKitContext,
        shouldCloseActivity: Boolean = false
    ) {
        export(activity, false, brandKitContext, 0L, useInEditorAfterUploadToBrandKit, false)

        if (shouldCloseActivity)
            activity.finish()
    }

    /**
     * Has the video tools assemble the video: shared when [andShare] is set, added to the assets of
     * [contextToAddResult] (in the folder [folderId]) when given, published to YouTube when
     * [publishToYouTube] is set. False when the video tools are not installed.
     */
    fun export(
        context: Context,
        andShare: Boolean,
        contextToAddResult: BrandKitContext?,
        folderId: Long,
        useInEditorAfterUploadToBrandKit: Boolean,
        publishToYouTube: Boolean
    ): Boolean {
        val tools = AudioProbe.tools ?: return false

        tools.startVideoAssemblyService(
            context,
            "argProjectId" to id,
            "argShare" to andShare,
            "argBrandKitContext" to contextToAddResult?.ordinal,
            "argFolderId" to folderId,
            "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUploadToBrandKit,
            "argYouTube" to publishToYouTube
        )
        return true
    }

    /** A copy of the project under a new id, stored after the original; its parts share the files. */
    fun duplicate(): VideoProject =
        toJson().fromJson(object : TypeToken<VideoProject>() {}, "VideoProject")!!.also { copy ->
            copy.id = UUID.randomUUID().toString()
            copy.persist(notifyChanges = false)
        }

    /** Where the video tools put the video assembled as [extension]. */
    fun assembledFile(context: Context, extension: String): File =
        File(File(context.filesDir, "videos").apply { mkdirs() }, "$id.$extension")

    /** The colour of the cover of a project that has no picture yet: GIFs and videos differ. */
    fun colorFor(extension: String): Int = if (extension == "gif") Color.rgb(0x5E, 0x35, 0xB1) else Color.rgb(0x37, 0x47, 0x4F)

    /** Drops the project from the user's stored list and tells the lists ("cmdDeleteVideoProject"). */
    fun delete() {
        synchronized(lock) {
            userPrefs.edit().putString(KEY_PROJECTS, storedProjects().filter { it.id != id }.toJson()).apply()
        }
        Event("cmdDeleteVideoProject", id).send(0L)
    }

    override fun equals(other: Any?): Boolean = other is VideoProject && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        private const val KEY_PROJECTS = "prefsKeyVideoProjects"

        /** How long an image part shows, until the user changes it. */
        private const val IMAGE_DURATION_MS = 3000L

        private val lock = Any()

        /** The user's video projects, newest first. */
        fun storedProjects(): List<VideoProject> = userPrefs.getObject<List<VideoProject>>(KEY_PROJECTS, "[]")

        /** A new project without parts, stored and announced to the lists. */
        fun create(context: Context): VideoProject =
            VideoProject().also {
                it.title = DateFormat.getDateTimeInstance().format(Date())
                it.persist()
            }

        /**
         * A new project that starts with the video or image at [uri], under [title] (or the date);
         * stored once its first part is made. [callback] gets it, or the error, on the main thread;
         * [onHeavyProcessing] hears of a download (with its call) or a conversion (with null).
         */
        fun create(
            activity: FragmentActivity?,
            uri: String,
            fromImage: Boolean,
            fromGif: Boolean,
            title: String?,
            onHeavyProcessing: ((Call?) -> Unit)?,
            callback: (VideoProject?, Throwable?) -> Unit
        ) {
            val project = VideoProject()
            project.title = title?.takeIf { it.isNotBlank() } ?: DateFormat.getDateTimeInstance().format(Date())

            project.addMedia(activity, uri, fromImage, fromGif, 0, onHeavyProcessing) { part, t ->
                if (part != null) {
                    // The part was stored with the project already; the lists hear of it only now.
                    Event("cmdAddVideoProject", project.id, data = project, flag = true).send(0L)
                    callback(project, null)
                } else {
                    callback(null, t)
                }
            }
        }

        /** Makes an audio part of the file at [uri] off the main thread; [callback] runs there too. */
        fun createAudio(activity: FragmentActivity?, uri: String, callback: (VideoPart?, Throwable?) -> Unit) {
            val context: Context = activity ?: appContext

            Dorderio.appScope.launch(Dispatchers.IO) {
                AsyncContext(WeakReference(context)).createAudio(uri, { part, t -> callback(part, t) })
            }
        }

        /**
         * Makes an image part (when [canAddImage]) or a video part (when [canAddVideo]) of the file
         * at [uri] off the main thread; [onStart] hears of a conversion before it starts, and
         * [callback] runs off the main thread too.
         */
        fun createVideoOrImage(
            activity: FragmentActivity?,
            uri: String,
            canAddImage: Boolean,
            canAddVideo: Boolean,
            onStart: ((service: Context) -> Unit)?,
            callback: (VideoPart?, Throwable?) -> Unit
        ) {
            val context: Context = activity ?: appContext

            context.doAsync {
                createPart(context, uri, canAddImage, canAddVideo, null, onStart, callback)
            }
        }

        /** Works on the calling thread: copies the file at [uri] here, reads it and makes its part. */
        private fun createPart(
            context: Context,
            uri: String,
            canAddImage: Boolean,
            canAddVideo: Boolean,
            onDownload: ((Call) -> Unit)?,
            onStart: ((Context) -> Unit)?,
            callback: (VideoPart?, Throwable?) -> Unit
        ) {
            val part = try {
                val path = localCopy(context, uri, onDownload)
                val isGif = path.endsWith(".gif", true) || context.contentResolver.getType(Uri.parse(uri)) == "image/gif"
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(path, bounds)

                if (canAddImage && !isGif && bounds.outWidth > 0 && bounds.outHeight > 0) {
                    VideoPart(VideoPart.Type.IMAGE).apply {
                        this.path = path
                        baseWidth = bounds.outWidth
                        baseHeight = bounds.outHeight
                        baseDuration = IMAGE_DURATION_MS
                    }
                } else if (canAddVideo) {
                    val videoPath = if (isGif) {
                        onStart?.invoke(context)
                        AudioProbe.tools?.convertToMp4(path) ?: throw IOException("Cannot convert $path")
                    } else path
                    val info = VideoProvider.probeFile(File(videoPath), null)

                    VideoPart(VideoPart.Type.VIDEO).apply {
                        this.path = videoPath
                        baseWidth = info.width
                        baseHeight = info.height
                        codec = info.codec
                        updateDuration(info.durationMs)
                    }
                } else
                    throw IOException("Unsupported media: $uri")
            } catch (t: Throwable) {
                callback(null, t)
                return
            }

            if (part.path != uri)
                part.originalUri = uri

            callback(part, null)
        }

        /**
         * The path of a file that holds what [uri] names: a web file is downloaded to the cache and
         * a content URI copied to the app's files; a path is taken as it is.
         */
        private fun localCopy(context: Context, uri: String, onDownload: ((Call) -> Unit)?): String =
            when {
                uri.isWebUrl -> {
                    val call = okHttpClient().newCall(Request.Builder().url(uri).build())
                    onDownload?.invoke(call)
                    val file = File(File(cacheDir, cacheFolderName(uri)).apply { mkdirs() }, cacheFileName(uri))
                    call.execute().use { response ->
                        val body = response.body ?: throw IOException("No content at $uri")
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $uri")
                        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                    file.path
                }
                uri.isContentUriString() -> {
                    val extension = context.contentResolver.getType(Uri.parse(uri))
                        ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                    val name = cacheFileName(uri).substringBefore('.') + (extension?.let { ".$it" } ?: "")
                    val file = File(File(context.filesDir, "video_parts").apply { mkdirs() }, name)
                    (context.contentResolver.openInputStream(Uri.parse(uri)) ?: throw IOException("Cannot read $uri"))
                        .use { input -> file.outputStream().use { input.copyTo(it) } }
                    file.path
                }
                uri.startsWith("file://") -> Uri.parse(uri).path ?: uri
                else -> uri
            }
    
        /** Reports an assembly's [error], when it failed, to the crash reports. */
        fun recordError(error: Throwable?) {
            error?.let { reportException(it) }
        }
    }

    /** Shares the video assembled from this project (its [assembledFile]) through the app that the user picks. */
    fun shareVideo(context: Context) {
        val file = assembledFile(context, extension)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(if (extension == "gif") "image/gif" else "video/mp4")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Whether the video assembled last is that of the project as it is now (stamped with its [modified]). */
    fun confirmExport(context: Context): Boolean =
        assembledFile(context, extension).let { it.exists() && it.lastModified() == modified }
}
