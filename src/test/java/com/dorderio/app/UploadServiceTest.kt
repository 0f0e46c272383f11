/*
 * Drives the upload service against a LocalBackend that also serves as the storage URL, for a new
 * book of two local JPEGs held in SessionHolder. The test signs in and subscribes itself to
 * EventBus for CommandEvents. It sends the service a foreground command and then a start command,
 * and pumps the main looper until cmdBookShouldBeReady is heard. It then checks each picture's
 * progress and platform id, that progress was reported, that the made project has an id, and that
 * the held book gets cleared.
 */
package com.dorderio.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.fragments.create.NewBook
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Photo
import com.dorderio.app.model.Size
import com.dorderio.app.session.SessionHolder
import com.dorderio.app.utilities.defaultPrefs
import de.greenrobot.event.EventBus
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The upload service puts a project's pictures in storage, reports its progress, and has the project made. */
@RunWith(RobolectricTestRunner::class)
class UploadServiceTest {
    /**
     * One backend per test instance, started inside the test and stopped in stop.
     */
    private val backend = LocalBackend()
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Copy-on-write, because onEvent may run on a service thread while the test's loop reads the
     * list.
     */
    private val heard = CopyOnWriteArrayList<CommandEvent>()

    /**
     * EventBus finds this subscriber method by its onEvent name through reflection, so nothing
     * calls it directly.
     */
    @Suppress("unused")
    fun onEvent(event: CommandEvent) {
        heard += event
    }

    @After
    fun stop() {
        // Unregistering keeps later tests' events away from this instance.
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    private fun photo(name: String): Photo {
        val file = File(context.cacheDir, name)
        // A real 40×30 JPEG gives the service a file it can decode; the Size set below matches it.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Photo(Photo.TYPE_LOCAL).apply {
            url = file.path
            photoId = name
            size = Size(40, 30)
        }
    }

    @Test
    fun theUploadServiceUploadsAProjectsPicturesAndReportsProgress() {
        val baseUrl = backend.start(0)
        backend.addUser("ann@example.com", "secret")
        // The storage URL is the backend too, so picture uploads stay on the local machine.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_storage_url", baseUrl)
            .putString("s3_key", "local").putString("s3_secret", "local").commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
        EventBus.getDefault().register(this)
        // Robolectric drops the main looper's queued messages at the end of each test; EventBus 2.4's
        // main-thread poster then believes that its message is still queued and hands on no more
        // events from other threads: it is told to send anew, as in a fresh process.
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)

        val photos = arrayListOf(photo("beach.jpg"), photo("hills.jpg"))
        // The service takes its work from the book held in SessionHolder: two selected photos, and
        // empty maps for what it fills in, with the maps the uploads update being
        // ConcurrentHashMap.
        SessionHolder.AppHolder.get().newBook = NewBook().apply {
            is_new = true
            name = "Summer"
            desc = ""
            privacy = "private"
            style = "classic"
            doItForMe = true
            pages = ArrayList()
            selectedPhotos = photos
            sizesForPhotos = HashMap()
            arrayOfRedissedImages = ConcurrentHashMap()
            currentlyUploadedPhotos = ConcurrentHashMap()
            progressOfUploads = ConcurrentHashMap()
            userFinishedPicking = true
        }
        val service = Robolectric.buildService(DorderioUploadService::class.java).create().get()
        // The foreground command goes first. The start command carries the user hash, and each
        // call gets its own start id (1, then 2).
        service.onStartCommand(Intent("start_foreground"), 0, 1)
        service.onStartCommand(Intent("start").putExtra("user_hash", "ann"), 0, 2)

        // 1200 rounds of 25 ms allow about 30 s for both uploads and the project; the assertions
        // after the loop report a timeout.
        for (i in 0 until 1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.any { it.command == "cmdBookShouldBeReady" }) break
            Thread.sleep(25)
        }
        // Each photo must end at full progress (1f) and have a platform id assigned.
        assertTrue(photos.all { it.progress == 1f && it.platformPhotoId != null })
        assertTrue(heard.any { it.command == "cmdUpdateUploadStatus" })
        val ready = heard.first { it.command == "cmdBookShouldBeReady" }
        assertTrue(ready.project!!.id.isNotEmpty())
        // The held book is cleared some time after the ready event, so the test waits up to about
        // 5 s more for it.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (SessionHolder.AppHolder.get().newBook == null) break
            Thread.sleep(25)
        }
        assertEquals(null, SessionHolder.AppHolder.get().newBook)
    }
}
