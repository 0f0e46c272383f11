/*
 * Drives the main activity from each way into it and checks the screen or editor each one reaches:
 * a launcher start, a push handed to Dorderio.onNotificationOpened, a notice intent, a shared
 * image and a template push. Robolectric records started intents but does not launch them, so each
 * hop is replayed by hand. The test builds the started activity, reads what it starts next with
 * next, and builds that in turn. Templates are stored on the local backend with put before a
 * screen asks for them, and results are read back with stored. Picked-media events reach picked
 * only while a test is registered on the EventBus.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.editor.PullOutAiText
import com.dorderio.app.model.Media
import com.solrelix.dorderio.R
import java.net.URL
import javax.imageio.ImageIO
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.RedirectActivity
import com.dorderio.app.fragments.ConvertFiles
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.editor.FormatSelection
import com.dorderio.app.fragments.home.Home
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.widget.CreatePicker
import com.dorderio.core.util.setCallerId
import de.greenrobot.event.EventBus
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes, notices and handed-over files reach their screens through the main activity; its drawer shows its items. */
@RunWith(RobolectricTestRunner::class)
class RedirectsAndDrawerTest : EditorRun() {
    /**
     * Filled by onEvent and read by the test while idleUntil polls. A CopyOnWriteArrayList lets
     * the two do so without a lock, even if the event is posted from another thread.
     */
    private val picked = CopyOnWriteArrayList<CommandEvent>()

    /**
     * Never called from this code: EventBus finds it by its name onEvent once the test registers
     * itself.
     */
    @Suppress("unused")
    fun onEvent(event: CommandEvent) {
        // Only the two media commands are kept. The shared-image test expects a single Media in
        // the first event, and the AI-picture test expects a list payload.
        if (event.command == "cmdMediaSelected" || event.command == "cmdMediaListSelected") picked += event
    }

    /**
     * Runs after every test, so a registration made by one test does not leak into the next on the
     * default bus.
     */
    @After
    fun stopHearing() = EventBus.getDefault().unregister(this)

    /** What [activity] starts next, waited for. */
    private fun next(activity: Activity): Intent {
        // nextStartedActivity removes the intent from the shadow's queue, so each call to next
        // consumes one start. If nothing is started before idleUntil gives up, the assertTrue
        // fails the test.
        var started: Intent? = null
        assertTrue(idleUntil { started = shadowOf(activity).nextStartedActivity; started != null })
        return started!!
    }

    /**
     * Needs an explicit component in the intent. The class is loaded from that name and run
     * through setup, so the new activity is created, started and resumed. The cast is unchecked,
     * so a wrong T fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> build(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The main activity that the launcher start [redirect] opens, as Android would. */
    private fun mainOf(redirect: Intent): MainActivity = build(next(build<Activity>(redirect)))

    /** The main activity that the push [data] opens. */
    private fun pushed(data: String): MainActivity {
        // The activity is started from the application context, so its intent is taken from the
        // application's shadow, not an activity's.
        Dorderio.onNotificationOpened(context, JSONObject(data))
        return mainOf(shadowOf(context as Application).nextStartedActivity)
    }

    /** The templates of the container activity that [activity] started, once they hold [id]. */
    private fun templatesOpenedBy(activity: Activity, id: Long): Templates {
        // The wait ties the screen to the pushed data: it passes only once a RestrictedTemplate
        // with exactly this id has loaded.
        val templates = find(build(next(activity)), Templates::class.java)
        assertTrue(idleUntil { templates.items.any { it is RestrictedTemplate && it.id == id } })
        return templates
    }

    /** Stores [templates] on the backend at [path] of the user's company. */
    private fun put(path: String, templates: String) = OkHttpClient().newCall(
        Request.Builder().url(baseUrl + "brand/companies/${companyId()}/$path").header("Authorization", "Bearer $token")
            .put(templates.toRequestBody("application/json".toMediaType())).build()
    ).execute().close()

    /** Picks the first format (Letter, for a US user) of the format picker that [activity] started. */
    private fun pickFormat(activity: Activity): FormatSelectionActivity {
        // Two clicks are needed. The first non-format item loads LayoutFormat entries into the
        // same list, and only then can the first of them be chosen.
        val picker = build<FormatSelectionActivity>(next(activity))
        val selection = find(picker, FormatSelection::class.java) { it.items.isNotEmpty() }
        selection.onItemClick2(View(picker), selection.items.indexOfFirst { it !is LayoutFormat })
        assertTrue(idleUntil { selection.items.any { it is LayoutFormat } })
        selection.onItemClick2(View(picker), selection.items.indexOfFirst { it is LayoutFormat })
        return picker
    }

    @Test
    fun aDrawerItemAndAnItemPostedByHomeShowTheirScreens() {
        val main = main()
        find(main, Home::class.java)
        // Home's add button, for an account that edits no PDF or video, posts the Create item
        assertTrue(idleUntil { main.fab.visibility == View.VISIBLE })
        // After the click, Home posts the Create item, which the main activity then marks as the
        // selected drawer item.
        main.fab.performClick()
        find(main, Create::class.java)
        assertEquals(DrawerItem.CREATE, main.selectedDrawerItem)

        // Runs the drawer entry as a tap would, with no flags (0).
        main.navigation.menu.performIdentifierAction(DrawerItem.CONVERT.menuId, 0)
        find(main, ConvertFiles::class.java)
        assertEquals(DrawerItem.CONVERT, main.selectedDrawerItem)
    }

    @Test
    fun aPushedFormatOpensItsTemplates() {
        templatesOpenedBy(pushed("""{"go": "format", "format_id": "instagram-post"}"""), 101L)
    }

    @Test
    fun aPushedCollectionOpensItsTemplates() {
        // Stored before the push, so the collection's fetch already finds template 106.
        put("campaigns/spring/templates", """[{"id": 106, "name": "Spring walk", "format_id": 1, "pages": [{"id": 1061}]}]""")
        templatesOpenedBy(pushed("""{"go": "collection", "type": "spring"}"""), 106L)
    }

    @Test
    fun aReportIssueNoticeReachesSupport() {
        // As the editor's download-failure notice opens it
        val notice = Intent(context, RedirectActivity::class.java)
            .putExtra("index", RedirectTarget.REPORT_ISSUE.ordinal).putExtra("item", "INSTAGRAM_POST_save_error")
        // The chain is: notice, then redirect, then main activity, then a wrapping intent. The
        // mail intent is carried in that wrapper's EXTRA_INTENT.
        val mail = next(mainOf(next(build<Activity>(notice)))).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("mailto:" + context.getString(com.solrelix.dorderio.R.string.support_at_app_com)), mail.data)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("INSTAGRAM_POST_save_error"))
    }

    @Test
    fun homesCreateSheetPicksAFormatAndADesignStarts() {
        val main = main()
        val home = find(main, Home::class.java)
        // The sheet is tagged with Home's hashCode as its caller id before it is shown.
        main.showDialog(DialogScreen.CREATE_PICKER.create().apply { setCallerId(home.hashCode().toLong()) }, false)
        val sheet = find(main, CreatePicker::class.java) { it.items.isNotEmpty() }
        sheet.onItemClick(View(main), sheet.items.indexOfFirst { it.flow == CreateFlow.PRINT })
        // The templates are stored after PRINT is chosen but before the format is picked, which is
        // when the templates screen fetches them.
        put("formats/Letter/templates", """[{"id": 101, "name": "Spring sale", "format_id": 1, "pages": [{"id": 1011}]}]""")
        val picker = pickFormat(main)
        val templates = find(picker, Templates::class.java)
        assertTrue(idleUntil { templates.items.any { it is RestrictedTemplate } })
        // Opening the template creates a design on the backend, and the editor is started with
        // that design's id in argProjectId.
        templates.onItemClick(templates.items.indexOfFirst { it is RestrictedTemplate }, View(picker))
        val editor = next(picker)
        assertEquals(DesignEditorActivity::class.java.name, editor.component!!.className)
        assertEquals("101", JSONObject(stored("brand/designs/" + editor.getStringExtra("argProjectId"))).getString("template_id"))
    }

    @Test
    fun anImageHandedOverBecomesADesignOfThePickedFormat() {
        // The shared file URI is read only if this permission is granted. Only the file's name is
        // checked later, so its content can be a few bytes.
        shadowOf(context as Application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val image = File(context.cacheDir, "logo.png").apply { writeText("png") }
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))
        // single() requires exactly one activity that accepts an image share. setClassName makes
        // the intent explicit, because build needs a component.
        val handler = context.packageManager.queryIntentActivities(share, 0).single().activityInfo.name
        val picker = pickFormat(mainOf(next(build<Activity>(share.setClassName(context, handler)))))
        val editor = start(next(picker)).get()
        val url = editor.intent.getStringExtra("argUrlString")!!
        // Letter is 8.5 by 11 inches, the format pickFormat chose first, so the blank design's
        // size comes from the pick.
        assertTrue(url, url.endsWith("editor/create?d=dorderio&clean=true&width=8.5&height=11.0&unit=in"))
        // Registered only now, so picked holds just the events caused by the page load below.
        EventBus.getDefault().register(this)
        // The blank design's page has loaded: the image goes on it
        shadowOf(editor.webView).webViewClient.onPageFinished(editor.webView, url)
        assertTrue(idleUntil { picked.isNotEmpty() })
        assertTrue(picked[0].media!!.url!!.endsWith("/logo.png"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun aiWritingAndAiPicturesPushedAreMadeFromWhatTheUserAsks() {
        // The ai_write push opens the writing panel; the wait lasts until its view exists, so the
        // prompt field can be found.
        val writer = find(pushed("""{"go": "ai_write", "campaign": "spring"}"""), PullOutAiText::class.java) { it.view != null }
        writer.requireView().findViewById<EditText>(R.id.etPrompt).setText("spring sale")
        writer.requireView().findViewById<View>(R.id.bGenerate).performClick()
        assertTrue(idleUntil { writer.items.isNotEmpty() })
        assertTrue(writer.items.all { it.contains("spring sale", ignoreCase = true) })

        EventBus.getDefault().register(this)
        // Registered before the push, so the picture picker's hand-over event is not missed.
        val picker = build<PhotoPickerActivity>(next(pushed("""{"go": "ai_image", "campaign": "spring"}""")))
        // The picker hands the pictures on 10 ms after they come
        assertTrue(idleUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); picked.isNotEmpty() })
        val pictures = picked[0].payload as List<*>
        assertEquals(picker.selectionLimit, pictures.size)
        // Each a picture of one plain colour, grey when the user picked none
        val picture = ImageIO.read(URL((pictures[0] as Media).url))
        // The mask drops the alpha byte, so only the red, green and blue of the centre pixel are
        // compared.
        assertEquals(0x808080, picture.getRGB(picture.width / 2, picture.height / 2) and 0xFFFFFF)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun aPendingDesignMadeReadyReachesTheUser() {
        // Stored before main() builds the activity.
        defaultPrefs.edit().putString("api_socket_url", backend.socketUrl()).commit()
        val main = main()
        // handlePush suspends, so runBlocking waits for its Boolean result, which must be true.
        assertTrue(runBlocking { TemplateAutomation.handlePush(context, JSONObject().put("template_id", "101"), false) })
        val editor = next(main)
        assertEquals(DesignEditorActivity::class.java.name, editor.component!!.className)
        // This design is read under designs/, while the create-sheet design is read under
        // brand/designs/.
        assertEquals("101", JSONObject(stored("designs/" + editor.getStringExtra("argProjectId"))).getString("template_id"))
    }
}
