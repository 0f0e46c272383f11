/*
 * Prepares picked media as files, uploads them from a small thread pool and then reports the
 * results as events. startUploads builds an executor that runs a PhotoProducer and threadCount
 * PhotoConsumer tasks, all given this uploader. getNextPhotoToUpload claims a photo by adding it
 * to currentUploads. uploadPhoto writes a resized file and uploads it, then either registers it
 * with the server or stores its URL directly. When a completion leaves currentUploads empty, the
 * pool is shut down and each uploaded photo gets a cmdPhotoUploaded event before stop runs.
 * selectedPhotos, uploadedPhotos, currentUploads and idle are shared across threads and guarded by
 * one lock object.
 */
package com.dorderio.app.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.system.ErrnoException
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.fileExtension
import com.dorderio.app.utilities.generateSessionId
import com.dorderio.app.utilities.registerListener
import com.dorderio.app.utilities.reportFileError
import com.dorderio.app.utilities.rotatedAndFlipped
import com.dorderio.app.utilities.saveToFile
import com.dorderio.app.utilities.scaled
import com.dorderio.app.utilities.unregisterListener
import com.dorderio.app.utilities.uploadFile
import com.dorderio.app.utilities.uploadTempFolder
import com.dorderio.core.base.boolResource
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.onUiThread
import com.dorderio.core.base.routerNullable
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchTask
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import com.dorderio.core.util.logException
import com.dorderio.core.util.logVerbose
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.tryCatching
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * A non-null scrapbookId sends each finished upload through server registration. A null one stores
 * the upload URL directly. eventTag is used both to tag outgoing events and to match cancel
 * requests in onEvent.
 */
class EditorUploader(
    context: Context,
    selectedPhotos: List<Media>,
    val resizingLogic: PhotoResizingLogic,
    val scrapbookId: String?,
    val flow: MediaPickingFlow,
    val brandKitContext: BrandKitContext? = null,
    val eventTag: String? = null
) {

    /**
     * Keeps the application context rather than the passed one, so this long-lived object holds no
     * reference to a caller such as an activity.
     */
    var context = context.applicationContext
    /**
     * Prefix for temp file names. It gets a fresh value on every startUploads call.
     */
    private var uploadSessionId = ""
    /**
     * Read without the lock from worker threads and upload callbacks. Only stop sets it, and
     * nothing here sets it back to false, so a stopped uploader never starts again.
     */
    @Volatile
    private var stopped = false

    /**
     * Copy-on-write, because the progress listener iterates it while sendPhotosUploadedEvent may
     * clear it.
     */
    private val selectedPhotos = CopyOnWriteArrayList<Media>(selectedPhotos)
    private val uploadedPhotos = mutableListOf<Media>()
    /**
     * Photos claimed by a worker and not yet finished. Every access happens under lock.
     */
    private val currentUploads = ArrayList<Media>()
    private val lock = Any()
    private var startTimeMillis = 0L

    /**
     * Number of consumer tasks. The pool gets one thread more, for the producer.
     */
    private val threadCount = 1
    private var executor: ExecutorService? = null
    /**
     * Numbers each upload so file names stay distinct. A failed upload gives its number back.
     */
    private val uploadCount = AtomicInteger(0)
    /**
     * Public hand-off queue with room for a single photo. Nothing inside this class reads or
     * writes it.
     */
    val photoQueue = ArrayBlockingQueue<Media>(1)
    /**
     * True while no pool is running. It makes starting and stopping each happen once per run.
     */
    private var idle = true

    /**
     * Editor caps images near 2048 px, Original keeps source size, and Base64Thumb caps them to
     * the screen's longer side, at most 1280 on tablets or 1024 otherwise.
     */
    enum class PhotoResizingLogic { Editor, Original, Base64Thumb }

    private fun addPhotoToJsonArray(
        photo: Media,
        jsonArray: JSONArray
    ) {
        // Non-uploadable (online) photos go in as their own dictionary. Uploadable ones are added
        // only once uploaded, and the rest are left out.
        if (!photo.isUploadable)
            jsonArray.put(photo.prepareOnlinePhotoDictionaryForSending())
        else if (photo in uploadedPhotos) {
            val obj = JSONObject()

            obj.put("type", "ANDROID")
            obj.put("id", photo.platformPhotoId)
            obj.put("date", photo.epochDate.toString())

            // The comment key is written only when the description has non-blank text.
            photo.description.takeIf { it?.isNotBlank() == true }?.let {
                obj.put("comment", photo.description)
            }

            jsonArray.put(obj)
        }
    }

    private fun addUploadedPhoto(photo: Media) {
        // Writers take the lock because completions can arrive from several callback threads at
        // once.
        synchronized(lock) {
            uploadedPhotos += photo
        }
    }

    private fun onAllPhotosUploaded() {
        // Reuses the start timestamp to hold the elapsed duration.
        startTimeMillis = System.currentTimeMillis() - startTimeMillis
        logDebug("ALL PHOTOS FINISHED in ${startTimeMillis / 1000.0} seconds!!!")
        // Interrupts the producer and consumer threads. This runs on a worker thread while the
        // lock is held.
        executor!!.shutdownNow()
        onUiThread(0L) {
            sendPhotosUploadedEvent()
        }
    }

    /**
     * Reports the uploaded photo to the server and, on success, stores the returned platformPhotoId,
     * [Media.uploadAsyncResponse] and temporary link on it and marks it as uploaded.
     * @param photo Uploaded [Media], contains the info of the image uploaded.
     */
    private suspend fun callUploadAsyncForPhoto(photo: Media, index: Int, key: String) {
        // An early return leaves the photo in currentUploads, so the all-done check below is never
        // reached for it.
        if (stopped) return

        logDebug("triggering successAsync for assetId: ${photo.assetId}on thread: $index")

        val params = FormBody.Builder()
            .add("type", "me")
            .add("bucket", "uploads.example")
            .add("key", key)
            .add("scrapbookId", scrapbookId!!)
            .build()
        // If the response carries no JSON, the photo is not marked uploaded, but it is still
        // removed from the in-flight list.
        val response = Dorderio.repository.request<JSONObject>("upload/successasync", params)

        response.json?.let { responseJson ->
            if (responseJson.optBoolean("success")) {
                // org.json getString throws when the key is absent. That exception reaches the
                // caller's tryCatching, which resets the photo and stops the run.
                photo.platformPhotoId = responseJson.getString("photoId")
                photo.uploadAsyncResponse = responseJson.toString()

                photo.url = responseJson.getString("tempLink")
                // The thumbnail points at the same temporary link as the full image.
                photo.thumbUrl = photo.url

                addUploadedPhoto(photo)
            }
        }

        removeFromCurrentUploads(photo)

        // The emptiness check happens under the lock, so two completions finishing together cannot
        // both fire onAllPhotosUploaded.
        synchronized(lock) {
            if (currentUploads.isEmpty())
                onAllPhotosUploaded()
        }
    }

    private fun sendPhotosUploadedEvent() {
        val jsonArray = JSONArray()

        try {
            for (photo in selectedPhotos) {
                addPhotoToJsonArray(photo, jsonArray)
            }
        } catch (e: JSONException) {
            logError(e)
        }

        // Clearing the list before stop(false) means stop finds no photos, so it sends no
        // cmdPhotoUploadCancelled events after a successful run.
        selectedPhotos.clear()

        if (uploadedPhotos.isNotEmpty()) {
            for (photo in uploadedPhotos) {
                Event("cmdPhotoUploaded", eventTag, brandKitContext = brandKitContext, value = photo, mediaPickingFlow = flow).send(0L)
            }
        } else {
            logDebug("No uploaded photos, unable to send cmdPhotoUploaded")
        }

        // Deletes temp files, unregisters and marks the uploader stopped. If no pool was ever
        // started, idle is still true and this does nothing.
        stop(false)
    }

    /**
     * Returns the first selected photo that is uploadable, not yet uploaded and not in flight, and
     * claims it under the lock so two callers never get the same one. Returns null once stopped or
     * when nothing is left.
     */
    fun getNextPhotoToUpload(): Media? {
        logDebug("trying to get next photo to upload")

        if (stopped) {
            return null
        }

        synchronized(lock) {
            for (item in selectedPhotos) {
                if (item !in uploadedPhotos && item !in currentUploads && item.isUploadable) {
                    currentUploads.add(item)
                    logDebug("got one: ${item.assetId}")
                    return item
                }
            }
        }

        logDebug("didn't get one")
        return null
    }

    private fun finishUploadWithUrl(url: String?, index: Int, photo: Media) {
        // For YouTube items the uploaded file is the thumbnail (see
        // getRightlySizedImgFromAssetWithFilename), so the URL goes to thumbUrl.
        if (photo.type == Media.typeYouTubeVideo)
            photo.thumbUrl = url
        else
            photo.url = url

        addUploadedPhoto(photo)
        removeFromCurrentUploads(photo)

        logDebug("thread: $index, currentlyUploadedPhotos: ${currentUploads.size}")

        synchronized(lock) {
            if (currentUploads.isEmpty())
                onAllPhotosUploaded()
        }
    }

    private fun removeFromCurrentUploads(photo: Media) {
        synchronized(lock) {
            logVerbose("currently uploaded photos before remove: ${currentUploads.size}")
            currentUploads.remove(photo)
            logVerbose("currently uploaded photos after remove: ${currentUploads.size}")
        }
    }

    /**
     * Alias for startUploads.
     */
    fun upload() = startUploads()

    fun startUploads() {
        uploadSessionId = generateSessionId()
        // Registration lets onEvent receive cancel requests for this run.
        registerListener(this)
        logVerbose("STARTING UPLOADS")

        startTimeMillis = System.currentTimeMillis()

        // A single uploadable photo is enough to start the workers, since they claim photos
        // themselves. The loop returns after the first one it finds, whether or not a pool was
        // started.
        for (photo in selectedPhotos) {
            if (photo.isUploadable) {
                if (!stopped)
                    // Posted to the UI thread and checked under the lock, so repeated calls create
                    // only one pool.
                    onUiThread(0L) {
                        synchronized(lock) {
                            if (idle) {
                                executor = Executors.newFixedThreadPool(threadCount + 1)
                                executor!!.submit(PhotoProducer(this))

                                for (i in 0 until threadCount) {
                                    executor!!.submit(PhotoConsumer(this, i))
                                }

                                idle = false
                            }
                        }
                    }

                return
            }
        }

        // Reached only when no photo is uploadable, for example when all are online items. No
        // cmdPhotoUploaded events are sent then, and because idle is still true, stop inside does
        // nothing, so the listener is unregistered here.
        sendPhotosUploadedEvent()
        unregisterListener(this)
    }

    fun stop(silently: Boolean) {
        synchronized(lock) {
            // The idle check makes a second stop call a no-op until another pool starts.
            if (!idle) {
                logDebug("EditorUploader.stop()")

                if (silently) {
                    logDebug("EditorUploader stopped silently (probably as part of deleting element)")
                } else {
                    // One cancellation event goes out per photo still in the selection.
                    if (selectedPhotos.isNotEmpty()) {
                        for (photo in selectedPhotos) {
                            Event("cmdPhotoUploadCancelled", eventTag, brandKitContext = brandKitContext, value = photo, mediaPickingFlow = flow).send(0L)
                        }
                    } else {
                        logDebug("No photos, unable to send cmdPhotoUploadCancelled")
                    }
                }

                // Also removes files that in-flight uploads may still be reading.
                uploadTempFolder()?.deleteRecursively()

                unregisterListener(this)

                stopped = true

                if (executor != null) {
                    launchTask {
                        executor!!.shutdownNow()
                    }
                }

                idle = true
            }
        }
    }

    /**
     * Runs on a consumer thread for a photo claimed through getNextPhotoToUpload. thread is only
     * used in logs and passed on.
     */
    fun uploadPhoto(thread: Int, photo: Media) {
        logDebug("consumer thread $thread got the photo")

        if (stopped) {
            return
        }

        val currentUploadedPhotoNumber = uploadCount.incrementAndGet()

        val extension = fileExtension(photo)
        // Example: session S, clock 5000 ms, upload number 3, jpg gives "S-50003.jpg". The number
        // keeps two names made in the same millisecond apart.
        val fileName = "$uploadSessionId-${System.currentTimeMillis()}$currentUploadedPhotoNumber.$extension"

        // Decoding and resizing happen under the shared lock, so only one image at a time is
        // prepared across all consumers.
        val fileResized = synchronized(lock) {
            val f = getRightlySizedImgFromAssetWithFilename(context, photo, resizingLogic, fileName)

            if (f?.exists() != true) {
                // stop takes the same lock again, which is allowed because synchronized is
                // reentrant.
                stop(false)

                logException(Exception("Upload file null or doesn't exist: ${f?.absolutePath}, resizingLogic: $resizingLogic, filename: $fileName"))

                onUiThread(0L) {
                    iToastRes(context, R.string.failed_to_load_image)
                }

                // Returns from uploadPhoto itself, not just from the synchronized block.
                return
            }

            f
        }

        // One flag per tenth from 0% to 100%, so each decile is logged once. Example: 0.37 gives
        // barValue 3.
        val progressLogged = BooleanArray(11)
        // Starting at -1 makes the first callback always send a progress event.
        var lastPercentage = -1

        logDebug("currentUploadCount = $currentUploadedPhotoNumber")

        // On failure the photo is reset and the whole upload is stopped
        suspend fun processFinishedUpload(url: String, key: String): Unit? = tryCatching {
            if (scrapbookId != null)
                callUploadAsyncForPhoto(photo, thread, key)
            else
                finishUploadWithUrl(url, thread, photo)
        }?.let {
            photo.progress = 0F
            removeFromCurrentUploads(photo)
            stop(false)
        }

        // On every callback the progress listener hands !stopped back to uploadFile.
        uploadFile(
            context,
            fileResized,
            "original",
            false,
            ".$extension",
            bucket = "uploads.example",
            folder = "virginia",
            progressListener = { currentPercentage ->
                photo.progress = currentPercentage

                val percentage = (100 * currentPercentage).toInt()
                val barValue = (10 * currentPercentage).toInt()

                if (barValue < progressLogged.size && !progressLogged[barValue]) {
                    progressLogged[barValue] = true

                    logDebug("$thread: Image $currentUploadedPhotoNumber progress: ${(100 * currentPercentage)}%, ${photo.mediaId}")
                }

                if (percentage != lastPercentage) {
                    lastPercentage = percentage

                    val size = selectedPhotos.size
                    // Overall progress is the mean over all selected photos. Example: two photos
                    // at 1.0 and 0.5 give 0.75, sent as 75. On an empty list, 0f/0 is NaN, and
                    // toInt turns that into 0.
                    val currentTotalProgress = selectedPhotos.map { it.progress }.sum() / size

                    logVerbose("totalProgress: $currentTotalProgress")

                    Event("cmdPhotoUploadProgressUpdate", progress = (100 * currentTotalProgress).toInt(), brandKitContext = brandKitContext, mediaPickingFlow = flow).send(0L)
                }

                !stopped
            }
        ) { state, url, key, _ ->
            when (state) {
                // processFinishedUpload suspends and may make a network request, so it is launched
                // on the IO dispatcher instead of running in the callback.
                FileUpload.COMPLETED -> {
                    context.launchTask(ioDispatcher) {
                        tryCatching {
                            processFinishedUpload(url, key)
                        }?.let {
                            photo.progress = 0F
                            removeFromCurrentUploads(photo)
                            stop(false)
                        }
                    }
                }
                // Removing the photo and decrementing the counter undo the claim and the number
                // before the whole run is stopped.
                FileUpload.FAILED -> {
                    removeFromCurrentUploads(photo)
                    uploadCount.decrementAndGet()

                    val exception = Exception("FileUpload.FAILED when uploading for flow: $flow, fallback failed too")
                    logWarning(exception)
                    iToastRes(context, R.string.failed_to_upload_selected_image_please_try_again)
                    stop(false)
                }
                // A cancelled upload leaves the photo in currentUploads.
                FileUpload.CANCELED -> {
                    logDebug("Media upload cancelled, doing nothing")
                }
            }
        }
    }

    fun onEvent(event: Event) {
        when (event.name) {
            "cmdPhotoUploadCancel" -> {
                // With data, the event stops this uploader silently if any listed value equals a
                // selected photo's willReplaceSvgId; for example, data ["a"] matches a photo whose
                // willReplaceSvgId is "a". Without data, it matches on tag, so a null tag matches
                // a null eventTag.
                if (if (event.data != null)
                    (event.data as? List<*>).orEmpty().intersect(selectedPhotos.asSequence().map { it.willReplaceSvgId }.toList()).isNotEmpty()
                else
                    event.tag == eventTag
                )
                    stop(true)
            }
        }
    }

    companion object {
        private enum class Aspect { FIT, FILL }

        /** Scales this size to fit or fill a square of [maxSize], unless it already fits in it. */
        private fun Size.scaledSize(maxSize: Float, aspect: Aspect): Size {
            // A size that already fits inside maxSize on both sides is returned unchanged,
            // whatever the aspect.
            if (width >= height) {
                if (width <= maxSize && height <= maxSize) return this
            } else if (height <= maxSize && width <= maxSize) return this

            // Example: 4000x3000 with 2048 gives factors 0.512 and 0.683. FILL takes 0.683, giving
            // about 2731x2048, and the later FIT at 4096 leaves that as is. A 10000x1000 image
            // goes to 20480x2048 and then 4096x409.6.
            val scaleFactor = maxSize / width
            val scaleFactor2 = maxSize / height

            val scale = when (aspect) {
                Aspect.FIT -> minOf(scaleFactor, scaleFactor2)
                Aspect.FILL -> maxOf(scaleFactor, scaleFactor2)
            }

            return Size(width * scale, height * scale)
        }

        fun getRightlySizedImgFromAssetWithFilename(
            context: Context,
            photo: Media,
            resizingLogic: PhotoResizingLogic,
            filename: String
        ): File? {
            val file = when {
                // YouTube items upload their thumbnail file. Paths starting with file: are
                // converted through URL, and others are treated as plain paths.
                photo.type == Media.typeYouTubeVideo ->
                    if (photo.thumbUrl?.startsWith("file:") == true) File(URL(photo.thumbUrl).toURI()) else File(photo.thumbUrl!!)
                (resizingLogic == PhotoResizingLogic.Original && photo.orientation == 0 && !photo.flippedHorizontally && !photo.flippedVertically) ||
                        photo.confirmedExtension == "svg" -> {
                    // Unrotated, unflipped Original photos and SVGs are uploaded straight from the
                    // source file, with no temp copy.
                    if (photo.fileUrl?.startsWith("file:") == true) File(URL(photo.fileUrl).toURI()) else File(photo.fileUrl!!)
                }
                else -> {
                    val options = BitmapFactory.Options().apply {
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    }

                    val url = if (photo.fileUrl?.startsWith("file:") == true) URL(photo.fileUrl) else File(photo.fileUrl!!).toURI().toURL()
                    var b: Bitmap? = null

                    try {
                        // use closes the stream on every path, including the early returns below.
                        url.openStream().use { stream ->
                            b = try {
                                BitmapFactory.decodeStream(stream)
                            } catch (t: Throwable) {
                                logException(Exception("Failed to get image file, exc following, ${photo.size}", t))

                                onUiThread(0L) {
                                    when (t) {
                                        is ErrnoException -> {
                                            val routerActivity = context.routerNullable

                                            if (routerActivity != null)
                                                routerActivity.contactSupport("editor_error", t)
                                            else
                                                context.reportFileError()
                                        }
                                        else -> iToastRes(context, R.string.the_selected_file_seems_to_be_missing)
                                    }
                                }

                                // Returns null from the whole function, not just from the lambda.
                                return null
                            }

                            val maxWidth = when (resizingLogic) {
                                PhotoResizingLogic.Original -> Float.MAX_VALUE
                                PhotoResizingLogic.Editor -> 2048F
                                PhotoResizingLogic.Base64Thumb -> maxOf(
                                    displayMetrics().widthPixels,
                                    displayMetrics().heightPixels
                                ).toFloat().let {
                                    if (boolResource(R.bool.is_tablet)) minOf(1280F, it) else minOf(1024F, it)
                                }
                            }

                            // A photo at 90 or 270 is scaled to height by width before rotating,
                            // so after rotation it ends up newSize.width by newSize.height.
                            val shouldSwapDimensions = photo.orientation == 90 || photo.orientation == 270
                            val newSize = if (resizingLogic == PhotoResizingLogic.Original)
                                Size(photo.size.width, photo.size.height)
                            else
                                photo.size
                                    .scaledSize(maxWidth, Aspect.FILL)
                                    .scaledSize(2 * maxWidth, Aspect.FIT)

                            // Prevents upscaling: if either side would grow, the original size is
                            // used instead.
                            if (newSize.width > photo.size.width || newSize.height > photo.size.height) {
                                newSize.width = photo.size.width
                                newSize.height = photo.size.height
                            }

                            when {
                                // For Original this applies only when a rotation swaps the sides.
                                // The bitmap is then scaled to the swapped original size.
                                resizingLogic != PhotoResizingLogic.Original && newSize != photo.size || shouldSwapDimensions -> {
                                    b = if (shouldSwapDimensions)
                                        b?.scaled(newSize.height.toInt(), newSize.width.toInt())
                                    else
                                        b?.scaled(newSize.width.toInt(), newSize.height.toInt())
                                }
                            }

                            if (photo.orientation != 0 || photo.flippedHorizontally || photo.flippedVertically) {
                                b = b?.rotatedAndFlipped(
                                    photo.orientation,
                                    photo.flippedHorizontally,
                                    photo.flippedVertically
                                )
                            }

                            // Returns null when no temp folder is available. Original is saved
                            // with 95 as the third argument, all other modes with 90.
                            return uploadTempFolder()?.let { uploadFolder ->
                                b!!.saveToFile(
                                    filename,
                                    uploadFolder,
                                    if (resizingLogic == PhotoResizingLogic.Original) 95 else 90
                                )
                            }
                        }
                    } catch (ex: Throwable) {
                        // Also catches failures from opening the stream and from saving, and
                        // reports them with a missing-file toast.
                        logException(Exception("Failed to get image file, exc following, ${photo.size}", ex))

                        onUiThread(0L) {
                            iToastRes(context, R.string.the_selected_file_seems_to_be_missing)
                        }
                    } finally {
                        // Runs after every path, including a successful save, since the bitmap has
                        // already been written to the file by then.
                        b?.recycle()
                    }

                    // The result for every failure path that reaches the end of the try block.
                    null
                }
            }

            return file
        }
    }

}
