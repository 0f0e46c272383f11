package com.dorderio.dynamic

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.appyvet.materialrangebar.RangeBar
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFprobeKit
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.solrelix.dorderio.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The video editor opens a project, trims and reverses its segment, and shares the frame shown. */
@RunWith(RobolectricTestRunner::class)
class VideoEditorActivityTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** A stored project of one 2 s clip made by ffmpeg, opened in the editor as the project's own open does. */
    private fun openEditor(): Pair<VideoProject, VideoEditorActivity> {
        val file = File(context.filesDir, "clip.mp4")
        FFmpegKit.executeWithArguments(arrayOf("-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=30", "-c:v", "mpeg4", file.path))
        val project = VideoProject().apply {
            title = "Clip"
            pages = mutableListOf(VideoPart(VideoPart.Type.VIDEO).apply {
                path = file.path
                baseWidth = 160
                baseHeight = 120
                updateDuration(2000L)
            })
            size = Size(160f, 120f)
            persist(notifyChanges = false)
        }
        val launcher = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        project.open(launcher)
        val intent: Intent = shadowOf(launcher).nextStartedActivity
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get()
        idleUntil { editor.playerView.player != null }
        return project to editor
    }

    @Test
    fun editorTrimsAndReversesTheSegment() {
        val (project, editor) = openEditor()
        assertNotNull("the player plays the project", editor.playerView.player)

        // Trim to 0.5 s .. 1.5 s with the range bar, and keep it.
        editor.findViewById<android.view.View>(R.id.button_trim).performClick()
        // One pin at a time, as a finger moves them.
        editor.findViewById<RangeBar>(R.id.range_bar).setRangePinsByIndices(500, 2000)
        editor.findViewById<RangeBar>(R.id.range_bar).setRangePinsByIndices(500, 1500)
        editor.findViewById<android.view.View>(R.id.button_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val trimmed = VideoProject.storedProjects().single { it.id == project.id }.pages.single()
        assertEquals(500L, trimmed.trimStart)
        assertEquals(1000L, trimmed.getPlayDuration())

        // Reverse it: the service writes the segment backwards and the stored part plays that copy.
        editor.findViewById<android.view.View>(R.id.button_reverse).performClick()
        val reverse: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(VideoAssemblyService::class.java, reverse).create().startCommand(0, 1)
        idleUntil { VideoProject.storedProjects().single { it.id == project.id }.pages.single().reverse }
        val reversed = VideoProject.storedProjects().single { it.id == project.id }.pages.single()
        assertTrue(reversed.reverse)
        val duration = FFprobeKit.getMediaInformation(reversed.reversePath!!).mediaInformation!!.duration!!.toDouble()
        assertEquals(2.0, duration, 0.1)
        assertEquals(500L, reversed.trimStart)
    }

    @Test
    fun frameIsSharedAsImage() {
        // FileProvider keeps the folders of the first application that asked it; each test's application has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val (_, editor) = openEditor()
        editor.findViewById<android.view.View>(R.id.button_share_still).performClick()
        var shared: Intent? = null
        idleUntil { shadowOf(editor).nextStartedActivity?.also { shared = it } != null }
        assertEquals(Intent.ACTION_SEND, shared!!.action)
        assertEquals("image/jpeg", shared!!.type)
    }

    @Test
    fun aTrimTypedIntoItsFieldCountsOnceTheFieldIsLeft() {
        val (project, editor) = openEditor()
        editor.findViewById<android.view.View>(R.id.button_trim).performClick()
        val start = editor.findViewById<android.widget.EditText>(R.id.trim_start)
        start.requestFocus()
        start.setText("0:00.5")
        // Tapping the player takes the focus from the field.
        editor.playerView.requestFocus()
        assertEquals(500, editor.findViewById<RangeBar>(R.id.range_bar).leftIndex)
        editor.findViewById<android.view.View>(R.id.button_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(500L, VideoProject.storedProjects().single { it.id == project.id }.pages.single().trimStart)
    }

    @Test
    fun anAudioPartLinksToTheSegmentPlayingAtItsPosition() {
        val clips = List(2) { VideoPart(VideoPart.Type.VIDEO).apply { updateDuration(2000L) } }
        val audio = VideoPart(VideoPart.Type.AUDIO).apply { positionTime = 3000L }
        assertEquals(1, audio.getSegmentIndex(VideoProject(), segments = clips))
    }

    @Test
    fun aFailedAssemblyOffersSavingAgain() {
        val (_, editor) = openEditor()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        editor.saveVideo(false)
        assertNotNull(app.nextStartedService)
        de.greenrobot.event.EventBus.getDefault().post(com.dorderio.app.model.CommandEvent("cmdVideoAssemblyFail"))
        shadowOf(Looper.getMainLooper()).idle()
        val offer = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(offer.isShowing)
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VideoAssemblyService::class.java.name, app.nextStartedService.component!!.className)
    }
}
