/*
 * Makes a one-second test clip with FFmpegKit and stores a VideoProject holding it as a single
 * video part. The test then shows the USER_VIDEOS screen in the main container and taps the
 * project's row. It builds VideoEditorActivity from the intent started for result and waits until
 * the editor's player view has a player.
 */
package com.dorderio.dynamic

import com.arthenica.ffmpegkit.FFmpegKit
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.UserVideos
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.solrelix.dorderio.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A video project in the user's videos opens in the video editor. */
@RunWith(RobolectricTestRunner::class)
class UserVideosTest : SignedInRun() {
    /** Taps the row at adapter [position] of [list]. */
    private fun tap(list: UserProjects, position: Int) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls first and waits for the holder.
        list.recyclerView.scrollToPosition(position)
        assertTrue(idleUntil { list.recyclerView.findViewHolderForAdapterPosition(position) != null })
        list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aVideoProjectOpensFromTheUsersVideosInTheVideoEditor() {
        val clip = File(context.filesDir, "clip.mp4")
        // lavfi testsrc produces a 1-second, 160 by 120, 30 fps source encoded as mpeg4, and -y
        // overwrites any earlier clip. These values match the part's base size and its 1000 ms
        // duration below.
        FFmpegKit.executeWithArguments(arrayOf("-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=30", "-c:v", "mpeg4", clip.path))
        val project = VideoProject().apply {
            title = "Holiday"
            pages = mutableListOf(VideoPart(VideoPart.Type.VIDEO).apply {
                path = clip.path
                baseWidth = 160
                baseHeight = 120
                updateDuration(1000L)
            })
            size = Size(160f, 120f)
            // Stored before main is built, so the list can find the project among its items.
            persist(notifyChanges = false)
        }
        // The home screen's tools open the user's videos.
        val main = main()
        main.replaceScreen(Screen.USER_VIDEOS.create(), R.id.container)
        val list = find(main, UserVideos::class.java) { it.items.any { item -> (item as? VideoProject)?.id == project.id } }
        // Adapter positions count the header rows before the items. With one header, the project
        // at item 0 is tapped at position 1.
        tap(list, list.items.indexOfFirst { (it as? VideoProject)?.id == project.id } + list.headerCount())

        var opened: android.content.Intent? = null
        // Only activities started for result are checked, and the first one seen is taken as the
        // editor's intent.
        assertTrue(idleUntil { shadowOf(main).nextStartedActivityForResult?.intent?.also { opened = it } != null })
        assertEquals(VideoEditorActivity::class.java.name, opened!!.component!!.className)
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, opened).setup().get()
        // A player on the player view shows that the editor loaded the project for playback.
        assertTrue("the editor plays the project", idleUntil { editor.playerView.player != null })
    }
}
