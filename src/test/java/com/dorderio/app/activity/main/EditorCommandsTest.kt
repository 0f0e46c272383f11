/*
 * Drives the design editor under Robolectric and checks the script command that each panel or
 * action sends to the page. Each test opens an editor and plays page events through page().onEvent
 * or posts a CommandEvent. It then taps the panel's view and reads the last command the editor
 * sent. Panels appear as fragments in R.id.flPullOut or as found views, so most tests wait with
 * find, idleUntil or idleFor before tapping. The animation test goes through a second editor
 * started from the page order's intent, and reads that editor's commands, not the first one's.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.editor.PullOutAnimations
import com.dorderio.app.fragments.editor.PullOutHistory
import com.dorderio.app.fragments.editor.PullOutPageOrder
import com.dorderio.app.fragments.editor.ShapePicker
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.ElementActionType
import com.solrelix.dorderio.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Commands that the editor's panels and actions send the editor (a version of the history, replace
 * image, an animation, the page's shapes, a brand kit element, the action bar of several elements),
 * from the launcher and My projects with the backend replacement running.
 */
@RunWith(RobolectricTestRunner::class)
class EditorCommandsTest : EditorRun() {

    /**
     * Escaped slashes in the last command are turned back into plain ones, so asserts on paths
     * such as shapes/star.png match the text as written.
     */
    private fun DesignEditorActivity.sent(): String = lastCommand().replace("\\/", "/")

    /** Runs the main thread, its delayed tasks too, until [done]. */
    private fun idleFor(done: () -> Boolean) = idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    @Test
    fun aVersionPickedInTheHistoryPanelIsLoadedOnThePage() {
        val editor = openEditor()
        shadowOf(editor).clickMenuItem(R.string.editor_history)
        // Waits until the history list has bound its first row, the version whose id 71 the
        // command must carry; tapping earlier would find no view holder and fail on the !! below.
        val panel = find(editor, PullOutHistory::class.java) { it.recyclerView.findViewHolderForAdapterPosition(0) != null }
        panel.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The expected text is the exact bridge call, so any change in its quoting or argument
        // shape fails this assert.
        assertTrue(editor.sent(), editor.sent().contains("AppBridge.editor.call('history', 'load_version', {'version_id': 71})"))
    }

    @Test
    fun replaceImageFromItsActionOpensThePhotoPickerForTheSelectedImage() {
        val editor = openEditor()
        // The selection comes as the third argument, a JSON array of elements; idling lets the
        // editor act on it before the action runs.
        editor.page().onEvent("editor.select", null, """[{"id": "img7", "type": "image"}]""", null)
        shadowOf(Looper.getMainLooper()).idle()
        // Called with nothing passed, so it can act only on the image reported selected just
        // above.
        ReplaceImageAction()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = editor.supportFragmentManager.findFragmentById(R.id.flPullOut)
        // The opened picker learns which flow it serves from the enum's name under
        // argMediaPickingFlow.
        assertEquals(MediaPickingFlow.EDITOR_IMAGE.name, picker?.arguments?.getString("argMediaPickingFlow"))
    }

    @Test
    fun anAnimationPickedForAPageOfThePageOrderGoesToThePage() {
        val editor = openEditor()
        // The page order is opened, then the page reports itself saved; the panel counts as loaded
        // once it holds three items and its progress is no longer visible.
        PagesButtonClickListener(editor).onClick(null)
        editor.page().onEvent("editor.page.saved", null, null, null)
        val pages = find(editor, PullOutPageOrder::class.java) { it.items.size == 3 && it.progress?.visibility != View.VISIBLE }
        pages.animationButton.performClick()
        var intent: Intent? = null
        idleUntil { intent = shadowOf(editor).nextStartedActivity; intent != null }
        // The animation button starts another activity; start builds it from that intent, and from
        // here on the test talks to that editor.
        val animated = start(intent!!).get()
        // The new editor's page reports it loaded, naming design 201, before its animations panel
        // is used.
        animated.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        val panel = find(animated, PullOutAnimations::class.java) { it.recyclerView.findViewHolderForAdapterPosition(1) != null }
        // The bAnimation button of the second row is tapped; the assert below expects fade, so
        // that row carries the fade animation.
        panel.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.bAnimation).performClick()
        val sent = animated.sent()
        assertTrue(sent, sent.contains("AppBridge.animation.call('page', 'set_properties', ") && sent.contains("\"animation\":\"fade\""))
    }

    @Test
    fun aShapeOfThePagesShapeFactoryPickedInTheShapePickerGoesOnThePage() {
        val editor = openEditor()
        // The page's shape factory reports one category, then one shape whose URLs point at the
        // test server's base URL.
        editor.page().onEvent("factory.shapesCategories", null, """[{"key": "basic", "name": "Basic"}]""", null)
        editor.page().onEvent("factory.shapesData", null, """[{"id": "sh-9", "name": "Star", "url": "${baseUrl}shapes/star.png",
            "svg_url": "${baseUrl}shapes/star.svg", "width": 100, "height": 100, "clean": 1}]""", null)
        editor.findViewById<View>(R.id.ivEditorAddP).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor.findViewById<ViewGroup>(R.id.rlEditorView).findViewById<View>(R.id.llAddElements).performClick()
        // headerCount() rows come first in the picker, so the first shape sits at that position;
        // the picker is ready once it has items and that row is bound.
        val picker = find(editor, ShapePicker::class.java) { it.items.isNotEmpty() && it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) != null }
        // The category names are kept in the order the factory event gave them, here the single
        // Basic.
        assertEquals(listOf("Basic"), picker.categoryCache)
        picker.recyclerView.findViewHolderForAdapterPosition(picker.headerCount())!!.itemView.performClick()
        // idleFor, not idleUntil, so delayed main-thread tasks also run while the test waits for
        // the add command.
        idleFor { editor.sent().contains("'element', 'add'") }
        assertTrue(editor.sent(), editor.sent().contains("'element', 'add'") && editor.sent().contains("star"))
    }

    @Test
    fun aBrandKitImagePickedInAPickerGoesOnThePage() {
        val editor = openEditor()
        // The brand kit image goes out on the bus as cmdBrandKitElementSelected from
        // BrandKitImages; the editor must turn it into an add command with type image and the logo
        // URL.
        val image = BrandKitImage(JSONObject().put("id", 55).put("type", "image").put("url", baseUrl + "brand/logo.png").put("width", 400).put("height", 200))
        CommandEvent("cmdBrandKitElementSelected", "BrandKitImages", obj = image).send()
        idleUntil { editor.sent().contains("'element', 'add'") }
        assertTrue(editor.sent(), editor.sent().contains("{type: \"image\"") && editor.sent().contains("brand/logo.png"))
    }

    @Test
    fun severalSelectedElementsOfferWhatTheyShareAndDeleteRemovesEach() {
        val editor = openEditor()
        // Two elements of different types are selected together, so the bar may offer only the
        // actions both share.
        editor.page().onEvent("editor.select", null, """[{"id": "im3", "type": "image"}, {"id": "t1", "type": "text", "text": "Hi"}]""", null)
        shadowOf(Looper.getMainLooper()).idle()
        val bar = editor.findViewById<LinearLayout>(R.id.llElementActions)
        // Each action view carries its ElementActionType as its tag: layer order first, then
        // delete.
        assertEquals(listOf(ElementActionType.LayerOrderAll, ElementActionType.Delete), (0 until bar.childCount).map { bar.getChildAt(it).tag })
        // Child 1 is the Delete button, per the assert above.
        bar.getChildAt(1).performClick()
        // The last of the selection goes too, not the first alone.
        assertTrue(editor.sent(), editor.sent().contains("\"delete\", {id: \"t1\"}"))
    }
}
