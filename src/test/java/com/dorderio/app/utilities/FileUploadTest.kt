/*
 * Starts LocalBackend on a free port and points the API and storage URLs in prefs at it. It can
 * sign a user in through login/app/ and save the login. The upload helper runs uploadFile on a 10
 * kB file and waits on a latch for its callback. It then downloads what was stored, so each test
 * can compare the bytes, the progress values and the final FileUpload state.
 */
package com.dorderio.app.utilities

import android.content.Context
import backend.LocalBackend
import base.shared.app.utilities.Utils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A picture goes up to storage by the signed PUT, or by the storage client when signing fails, and reports its progress. */
@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    private val backend = LocalBackend()
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.stop()

    private fun startBackend(signIn: Boolean): String {
        // Port 0 lets the backend pick any free port; the returned base URL has login/app/
        // appended to it directly.
        val baseUrl = backend.start(0)
        // commit writes synchronously, so the URLs and keys are in place before uploadFile reads
        // them.
        defaultPrefs.edit().putString("api_base_url", baseUrl).putString("api_storage_url", baseUrl)
            .putString("s3_key", "local").putString("s3_secret", "local").commit()
        if (signIn) {
            backend.addUser("ann@example.com", "secret")
            val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
            val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
            // The login answer is saved so the upload runs as a signed-in user.
            Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
        }
        return baseUrl
    }

    /** Uploads a 10 kB file as the editor's uploader does; what was stored, the progress heard and how it ended. */
    private fun upload(baseUrl: String): Triple<ByteArray?, List<Float>, FileUpload?> {
        // Each byte is its index cut to a byte, so the values wrap every 256; index 300 holds 44.
        val file = File(context.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(10_240) { it.toByte() }) }
        // The list and the latch allow for callbacks that arrive on a thread other than the
        // test's.
        val progress = CopyOnWriteArrayList<Float>()
        var state: FileUpload? = null
        var stored: String? = null
        val finished = CountDownLatch(1)
        uploadFile(context, file, "original", false, ".jpg", folder = "virginia",
            progressListener = { progress += it; true }) { result, url, key, _ ->
            state = result
            stored = url
            // The key combines the folder, the "original" argument and the ".jpg" suffix.
            assertTrue(key.startsWith("virginia/original/") && key.endsWith(".jpg"))
            finished.countDown()
        }
        // The test fails if the callback has not come within 30 seconds.
        assertTrue(finished.await(30, TimeUnit.SECONDS))
        // A failed download gives null, which then fails the byte comparison.
        val bytes = OkHttpClient().newCall(Request.Builder().url(stored!!).build()).execute().use {
            if (it.isSuccessful) it.body!!.bytes() else null
        }
        return Triple(bytes, progress, state)
    }

    @Test
    fun aSignedInUsersPictureGoesUpBySignedPutAndReportsProgress() {
        val (bytes, progress, state) = upload(startBackend(signIn = true))
        assertEquals(FileUpload.COMPLETED, state)
        assertArrayEquals(ByteArray(10_240) { it.toByte() }, bytes)
        // Each 2 kB read is heard (a PUT that the client sends again is heard anew).
        assertEquals(listOf(0.2f, 0.4f, 0.6f, 0.8f, 1f), progress.takeLast(5))
    }

    @Test
    fun withoutASignatureThePictureGoesUpThroughTheStorageClient() {
        val (bytes, progress, state) = upload(startBackend(signIn = false))
        assertEquals(FileUpload.COMPLETED, state)
        assertArrayEquals(ByteArray(10_240) { it.toByte() }, bytes)
        // Only the final value is checked on this path.
        assertEquals(1f, progress.last())
    }
}
