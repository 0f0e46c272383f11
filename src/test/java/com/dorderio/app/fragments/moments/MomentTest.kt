/*
 * Drives the moment flow through four activities in order: camera screen, photo picker, preview
 * and tag screen. Each is built from the intent the one before it started, so every step depends
 * on the tap just before it. The gallery cursor stays empty, so the picker learns of a photo only
 * from a cmdMediaSelected event. The other two tests check that an unreadable file is dropped
 * before tagging, and that the flash stays off on a camera that supports only FLASH_MODE_OFF.
 */
package com.dorderio.app.fragments.moments

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Media
import com.solrelix.dorderio.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

/** The moment, from the camera screen: pick a photo of the device, preview its layouts, tag a friend and post it. */
@RunWith(RobolectricTestRunner::class)
class MomentTest : SignedInRun() {

    /**
     * Base uri for the gallery cursor and for the content uri of the picked photo, which is this
     * uri with id 7 appended.
     */
    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /** The device's gallery, empty. */
    private fun gallery() = RoboCursor().apply { setColumnNames(listOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)) }

    @Test
    fun aPickedPhotoIsPreviewedInTheBackendsLayoutsTaggedAndPostedAsAMoment() {
        // Both read permissions are granted, so the one the running SDK level asks for is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        val resolver = shadowOf(context.contentResolver)
        // A 64 by 48 blank bitmap is compressed to JPEG at quality 90, giving real JPEG bytes that
        // can be decoded.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        resolver.registerInputStream(ContentUris.withAppendedId(images, 7L), ByteArrayInputStream(jpeg))

        // Any query of the images uri gets the cursor with no rows, so the gallery lists nothing
        // by itself.
        resolver.setCursor(images, gallery())
        val camera = Robolectric.buildActivity(MomentActivity::class.java, Intent(context, MomentActivity::class.java)).setup().get()
        camera.findViewById<View>(R.id.ivGallery).performClick()

        // nextStartedActivity hands over the intent that the gallery tap started and removes it
        // from the queue.
        val picker = Robolectric.buildActivity(MomentPhotoPickerActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        // A tap on the device's photo in the gallery page, as that page hands it on
        val picked = Media(Media.typeLocalUrl).apply { url = ContentUris.withAppendedId(images, 7L).toString(); fileUrl = url }
        CommandEvent("cmdMediaSelected", "DevicePhotoPicker", media = picked).send()
        // The event is handled after it is sent, so the selection count is polled rather than read
        // at once.
        assertTrue(idleUntil { picker.selectedMedia.size == 1 })
        assertEquals("1 image selected", picker.title.toString())
        picker.findViewById<View>(R.id.btnNext).performClick()

        val preview = Robolectric.buildActivity(MomentPreviewActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        // Both conditions must hold before btnNext is tapped, because mediaList is read only after
        // that tap.
        assertTrue(idleUntil { preview.pages?.all { it.joPagePreview != null } == true && preview.findSelectedView() != null })
        // layoutNames is a JSONArray, so it is copied in order into a List to compare against the
        // two expected names.
        assertEquals(listOf("full", "framed"), List(preview.layoutNames.length()) { preview.layoutNames.getString(it) })
        assertEquals(2, preview.previewList.adapter!!.itemCount)
        preview.findViewById<View>(R.id.btnNext).performClick()
        // The tap on next sets the first photo's layoutSize to 1000x1000.
        assertEquals("1000x1000", preview.mediaList[0].layoutSize)

        val tag = Robolectric.buildActivity(MomentTagActivity::class.java, shadowOf(preview).nextStartedActivity).setup().get()
        val users = tag.findViewById<RecyclerView>(R.id.rvTagUsers)
        assertTrue(idleUntil { users.findViewHolderForAdapterPosition(0) != null })
        // Tapping the first user row adds that user to selectedUsers.
        users.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listOf("Bea"), tag.selectedUsers.map { it.name })
        tag.findViewById<View>(R.id.btnNext).performClick()

        var opened: Intent? = null
        // The intent is captured inside the condition because each nextStartedActivity call takes
        // it off the queue.
        assertTrue(idleUntil { opened = shadowOf(tag).nextStartedActivity; opened != null })
        assertEquals(ViewerActivity::class.java.name, opened!!.component!!.className)
        // argProject holds the project as a JSON string, and its id is the key under which the
        // moment was stored.
        val projectId = JSONObject(opened!!.getStringExtra("argProject")!!).getString("id")

        val moment = JSONObject(stored("projects/$projectId"))
        // The layout is the first of the two listed, "full", because no other layout was chosen in
        // the preview.
        assertEquals("full", moment.getJSONObject("settings").getString("layout_name"))
        val photo = moment.getJSONArray("images").getJSONObject(0)
        assertEquals("1000x1000", photo.getString("layout_size"))
        assertTrue(photo.getString("data").isNotEmpty())
        // The tag request can land after the project, so it is polled until its users[0][id] form
        // field reads 2002.
        assertTrue(idleUntil { JSONObject(stored("inkive/setInked/tagged")).optString("users[0][id]") == "2002" })
        // The scrapbook field ties the tag to the project just posted.
        assertEquals(projectId, JSONObject(stored("inkive/setInked/tagged")).getString("scrapbook"))
    }

    @Test
    fun aPhotoThatCantBeReadIsLeftOutOfTheLayoutsPhotos() {
        // No permissions are granted here, and both photos are plain file paths rather than
        // content uris.
        shadowOf(context.contentResolver).setCursor(images, gallery())
        val camera = Robolectric.buildActivity(MomentActivity::class.java, Intent(context, MomentActivity::class.java)).setup().get()
        camera.findViewById<View>(R.id.ivGallery).performClick()
        val picker = Robolectric.buildActivity(MomentPhotoPickerActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        // gone.jpg is never written, so reading it fails.
        val gone = Media(Media.typeLocalUrl).apply { url = File(context.cacheDir, "gone.jpg").path; fileUrl = url }
        val readable = File(context.cacheDir, "here.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        CommandEvent("cmdMediaSelected", "DevicePhotoPicker", media = gone).send()
        CommandEvent("cmdMediaSelected", "DevicePhotoPicker", media = Media(Media.typeLocalUrl).apply { url = readable.path; fileUrl = url }).send()
        // The picker accepts both photos; the unreadable one is dropped only later.
        assertTrue(idleUntil { picker.selectedMedia.size == 2 })
        picker.findViewById<View>(R.id.btnNext).performClick()

        val preview = Robolectric.buildActivity(MomentPreviewActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        assertTrue(idleUntil { preview.pages?.all { it.joPagePreview != null } == true && preview.findSelectedView() != null })
        preview.findViewById<View>(R.id.btnNext).performClick()
        // Only here.jpg reaches mediaList, and it gets the 1000x1000 layout size.
        assertEquals(listOf(readable.path to "1000x1000"), preview.mediaList.map { it.url to it.layoutSize })
        // The flow still goes on to tagging with the single readable photo.
        assertEquals(MomentTagActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
    }

    @Test
    fun flashStaysOffOnACameraThatCantTurnItOn() {
        shadowOf(context.contentResolver).setCursor(images, gallery())
        val camera = Robolectric.buildActivity(MomentActivity::class.java, Intent(context, MomentActivity::class.java)).setup().get()
        // The camera starts a moment after the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The camera exists only once the delay above has passed.
        val device = camera.cameraPreview.camera
        // The parameters are read, limited to FLASH_MODE_OFF on their shadow, and set back so the
        // camera holds the limit.
        device.parameters = device.parameters.also { shadowOf(it).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF) }
        camera.findViewById<View>(R.id.ivFlash).performClick()
        // After the tap, neither the flag nor the camera's flash mode has turned on.
        assertFalse(camera.flashOn)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.parameters.flashMode)
    }
}
