/*
 * Hands files to the program through intents that the manifest resolves, and follows what
 * Robolectric records of each resulting start, up to the activity that shows the result. Three
 * cases are covered: a PDF reaching the viewer, a video becoming a video project in the video
 * editor, and a local PNG shown by the photo viewer. handOver builds whichever activity handles
 * the intent. mainAfterRedirect then builds by hand the hop through LandingActivity into
 * MainActivity, since Robolectric only records started activities and never launches them. Waiting
 * relies on idleUntil and find from SignedInRun; idleUntil's Boolean result is asserted where a
 * timeout must fail the test.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import java.time.Duration
import android.widget.ImageView
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.arthenica.ffmpegkit.FFmpegKit
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.activity.main.ViewPhotoActivity
import com.solrelix.dorderio.R
import com.dorderio.app.fragments.create.ViewerOverview
import com.dorderio.app.model.VideoProject
import com.dorderio.dynamic.VideoEditorActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** Files handed over to the program, and the photo viewer, followed from where the program opens them to their result. */
@RunWith(RobolectricTestRunner::class)
class HandOverRedirectsTest : SignedInRun() {

    /** Hands [file] of [type] over with [action] to the activity that the manifest picks for it. */
    private fun handOver(file: File, type: String, action: String): Activity {
        // Granted on the Application before the handler is built, so it can read the file URI
        // without a permission request.
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(action).setType(type)
        // VIEW carries the file as data and SEND as EXTRA_STREAM; setDataAndType is used because
        // setData alone would clear the type set above.
        if (action == Intent.ACTION_VIEW) intent.setDataAndType(Uri.fromFile(file), type)
        else intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        // single() fails unless exactly one activity of the manifest handles this intent.
        val resolved = context.packageManager.queryIntentActivities(intent, 0).single()
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(resolved.activityInfo.name) as Class<Activity>, intent).setup().get()
    }

    /** The main activity that [from]'s redirect reaches through the launcher, as Android starts them. */
    private fun mainAfterRedirect(from: Activity): MainActivity {
        var redirect: Intent? = null
        // nextStartedActivity consumes the start, so the loop keeps the first one it sees, the
        // handler's redirect.
        assertTrue(idleUntil { redirect = shadowOf(from).nextStartedActivity; redirect != null })
        // Each hop is built by hand: LandingActivity with the redirect, then MainActivity with
        // whatever the landing started.
        val landing = Robolectric.buildActivity(LandingActivity::class.java, redirect).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
    }

    @Test
    fun aPdfHandedOverOpensInTheViewerWithItsPage() {
        val pdf = File(context.cacheDir, "Leaflet.pdf").apply {
            writeText("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n" +
                "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
        }
        val handler = handOver(pdf, "application/pdf", Intent.ACTION_VIEW)
        // No project of that name yet: each question before the import is accepted
        repeat(3) {
            // Up to three rounds; each waits for a showing dialog or a started activity, and
            // clicks positive only if a dialog shows, so fewer questions also pass. peek leaves
            // the start for mainAfterRedirect to consume.
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true || shadowOf(handler).peekNextStartedActivity() != null }
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        }
        val main = mainAfterRedirect(handler)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, opened?.component?.className)
        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, opened).setup().get()
        // Waits until the viewer's overview holds one item, matching the single page of the PDF.
        find(viewer, ViewerOverview::class.java) { it.items.size == 1 }
    }

    @Test
    fun aVideoHandedOverBecomesAVideoProjectOpenInTheVideoEditor() {
        val clip = File(context.cacheDir, "walk.mp4")
        // Makes a real one-second 160x120 test-pattern MP4 with FFmpegKit.
        FFmpegKit.executeWithArguments(arrayOf("-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=30", "-c:v", "mpeg4", clip.path))
        // What Android's media reader tells of the copy that the program takes
        val copy = File(context.getExternalFilesDir(null) ?: context.filesDir, "shared_videos/walk.mp4").path
        // Robolectric's retriever knows nothing of a file by itself, so the clip's 160x120 size
        // and 1000 ms length are registered for the copy's path, the one the program reads.
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160")
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120")
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val main = mainAfterRedirect(handOver(clip, "video/mp4", Intent.ACTION_SEND))
        var opened: Intent? = null
        assertTrue(idleUntil { opened = shadowOf(main).nextStartedActivity; opened != null })
        assertEquals(VideoEditorActivity::class.java.name, opened!!.component!!.className)
        // The editor gets the project's id as argProjectId; the stored project must hold one page,
        // the copied clip.
        val project = VideoProject.storedProjects().single { it.id == opened!!.getStringExtra("argProjectId") }
        assertEquals(listOf(copy), project.pages.map { it.path })
    }

    @Test
    fun thePhotoViewerShowsThePhonesSizeOfThePhoto() {
        val photos = File(context.cacheDir, "photos/mobile").apply { mkdirs() }
        // Writes a 40x30 PNG only under photos/mobile, while the URL below names photos/tab, so an
        // image appears only if the viewer loads the mobile path.
        File(photos, "beach.png").outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(context, ViewPhotoActivity::class.java)
            .putExtra("argViewPhotoUrl", "file://" + context.cacheDir.path + "/photos/tab/beach.png").putExtra("argProject", "{}")
        val viewer = Robolectric.buildActivity(ViewPhotoActivity::class.java, intent).setup().get()
        val image = viewer.findViewById<ImageView>(R.id.ivImage)
        // Picasso hands its results over in batches, after a delay of the clock that the main looper runs
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); image.drawable != null })
    }
}
