package com.dorderio.dynamic

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.content.FileProvider
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.NotificationService
import de.greenrobot.event.EventBus
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The video assembly service joins a project's clips with ffmpeg, reports its progress and offers to open the result. */
@RunWith(RobolectricTestRunner::class)
class VideoAssemblyServiceTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Collects the commands that the service sends to the screens. */
    class Commands {
        val received: MutableList<String> = Collections.synchronizedList(ArrayList())

        fun onEvent(event: CommandEvent) {
            received += event.command
        }
    }

    /** A clip of [seconds] made by ffmpeg from its test pattern, with a tone when [withSound]. */
    private fun clip(name: String, withSound: Boolean): VideoPart {
        val file = File(context.cacheDir, "$name.mp4")
        val sound = if (withSound) arrayOf("-f", "lavfi", "-i", "sine=duration=1") else emptyArray()
        val session = FFmpegKit.executeWithArguments(
            arrayOf("-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=30") + sound +
                arrayOf("-c:v", "mpeg4", "-c:a", "aac", file.path)
        )
        assertTrue(session.getAllLogsAsString(0), ReturnCode.isSuccess(session.returnCode))
        return VideoPart(VideoPart.Type.VIDEO).apply {
            path = file.path
            baseWidth = 160
            baseHeight = 120
            updateDuration(1000L)
        }
    }

    @Test
    fun twoClipsMakeOneVideoOfTheirLength() {
        // FileProvider keeps the folders of the first application that asked it; each test's application has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val project = VideoProject().apply {
            title = "Two clips"
            pages = mutableListOf(clip("first", withSound = true), clip("second", withSound = false))
            size = Size(160f, 120f)
            persist(notifyChanges = false)
        }
        // A video player that opens the result.
        val player = ComponentName("com.example.player", "com.example.player.PlayActivity")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(player)
            addIntentFilterForActivity(player, IntentFilter(Intent.ACTION_VIEW).apply { addDataType("video/mp4"); addDataScheme("content"); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val commands = Commands()
        EventBus.getDefault().register(commands)

        // The project asks the video tools for the service, as the editor's export does.
        assertTrue(project.export(context, false, null, 0L, false, false))
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(VideoAssemblyService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(VideoAssemblyService::class.java, intent).create().startCommand(0, 1).get()

        val output = project.assembledFile(context, "mp4")
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if ("cmdVideoAssemblySuccess" in commands.received || "cmdVideoAssemblyFail" in commands.received) return@repeat
            Thread.sleep(50)
        }
        EventBus.getDefault().unregister(commands)

        assertTrue(commands.received.toString(), "cmdVideoAssemblySuccess" in commands.received)
        assertTrue("progress is reported", "cmdVideoAssemblyProgress" in commands.received)
        val duration = FFprobeKit.getMediaInformation(output.path).mediaInformation!!.duration!!.toDouble()
        assertEquals(2.0, duration, 0.15)

        // The finished notification opens the video.
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
            .allNotifications.single()
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("video/mp4", open.type)
        assertTrue(NotificationService.isBusy(output.path).not())
        service.onDestroy()
    }

    @Test
    fun aJobStartedAgainAfterItWasCancelledIsNotCancelled() {
        val service = Robolectric.buildService(VideoAssemblyService::class.java).create().get()
        val path = File(context.filesDir, "videos/again.mp4").path
        service.handleIntent(Intent(context, VideoAssemblyService::class.java).putExtra(VideoAssemblyService.EXTRA_CANCEL_JOB, path))
        assertTrue(service.isCancelled(path))

        service.buildProgressNotification(path, "again.mp4", 0, manualCancel = true)
        assertFalse(service.isCancelled(path))
        service.onDestroy()
    }
}
