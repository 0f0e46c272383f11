/*
 * Selects one text element, "t1", reading "Hello" in black, by playing a page event. Each test
 * then taps one action-bar button: colour through ColorPickerActivity's hex field, a brand-kit
 * font in the font panel, text typed into the pull-out text editor, and a size typed into the font
 * panel reached from that editor. Every test reads the script last sent to the page, and some also
 * check the editor's canvas model. One test fills the shared brand-kit font cache, and the @After
 * empties it again so it cannot leak into later tests.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.dorderio.app.fragments.CustomColorPicker
import com.dorderio.app.fragments.editor.FontPicker
import com.dorderio.app.fragments.editor.PullOutFontPicker
import com.dorderio.app.fragments.editor.PullOutTextEditor
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.ElementActionType
import com.solrelix.dorderio.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A selected text's colour, font and text actions, from My projects with the backend replacement
 * running: each ends in a command to the page. The web view runs no script: the test plays the
 * page through the editor's bridge and reads the commands sent to it.
 */
@RunWith(RobolectricTestRunner::class)
class EditorTextStyleTest : EditorRun() {

    @After
    fun forgetFonts() {
        // USER_ASSETS outlives a single test, so the font list that the font test puts in is
        // removed after every test.
        BrandKitContext.USER_ASSETS.cachedAssets.remove(BrandKitAssetType.FONT)
    }

    /** Opens the first design of My projects, lets the page report itself loaded and a text selected. */
    private fun openEditorWithTextSelected(): DesignEditorActivity {
        val editor = openEditor()
        editor.page().onEvent("editor.select", null, """[{"id": "t1", "type": "text", "text": "Hello", "color": "#000000"}]""", null)
        shadowOf(Looper.getMainLooper()).idle()
        return editor
    }

    /**
     * A shorter name for EditorRun's lastCommand, used by each test here.
     */
    private fun DesignEditorActivity.sent(): String = lastCommand()

    /**
     * The button is found by its tag, and single fails if no button or several buttons carry it.
     * The idle afterwards lets the click's fragments or started activity settle.
     */
    private fun DesignEditorActivity.tap(type: ElementActionType) {
        val bar = findViewById<LinearLayout>(R.id.llElementActions)
        (0 until bar.childCount).map { bar.getChildAt(it) as Button }.single { it.tag == type }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aColourPickedForTheSelectedTextColoursItOnThePage() {
        val editor = openEditorWithTextSelected()
        editor.tap(ElementActionType.TextColor)

        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ColorPickerActivity::class.java.name, request.intent.component!!.className)
        // The picker is given the text's current colour, black, as 0xFF000000 in "item".
        assertEquals(0xFF000000.toInt(), request.intent.getIntExtra("item", 0))
        // Robolectric does not launch started activities, so the picker is built from the same
        // intent here.
        val picker = Robolectric.buildActivity(ColorPickerActivity::class.java, request.intent).setup().get()
        val custom = find(picker, CustomColorPicker::class.java) { it.view != null }
        custom.requireView().findViewById<EditText>(R.id.etHex).setText("00FF00")
        // Typing "00FF00" into the hex field and pressing pick must finish the picker with a
        // result.
        custom.requireView().findViewById<android.view.View>(R.id.bPick).performClick()
        assertTrue(picker.isFinishing)

        // The picker's result is handed back to the editor by hand. The editor then sends color
        // '#00FF00' for t1 and updates its canvas element.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val sent = editor.sent()
        assertTrue(sent, sent.contains("\"t1\"") && sent.contains("'color': '#00FF00'"))
        assertEquals("#00FF00", editor.getCanvasElements().single().fillColor)
    }

    @Test
    fun aFontPickedInTheFontPanelGoesToTheSelectedText() {
        // One brand-kit font, Lato, with a single variant "Bold Italic", is cached before the
        // editor opens so that the panel lists it at position 0.
        BrandKitContext.USER_ASSETS.cachedAssets[BrandKitAssetType.FONT] = mutableListOf(BrandKitFont(JSONObject(
            """{"id": 7, "type": "font", "name": "Lato", "variants": [{"name": "Bold Italic", "url": "${baseUrl}fonts/lato-bold-italic.ttf"}]}""")))
        val editor = openEditorWithTextSelected()
        editor.tap(ElementActionType.FontSize)

        val fonts = find(editor, FontPicker::class.java) { it.recyclerView.findViewHolderForAdapterPosition(0) != null }
        fonts.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sent = editor.sent()
        // The variant name "Bold Italic" must be sent as style italic and weight 700.
        assertTrue(sent, sent.contains("\"t1\"") && sent.contains("\"family\":\"Lato\"") && sent.contains("\"style\":\"italic\"") && sent.contains("\"weight\":700"))
    }

    @Test
    fun textTypedInTheTextEditorReplacesTheSelectedTextOnThePage() {
        val editor = openEditorWithTextSelected()
        editor.tap(ElementActionType.EditText)

        val textEditor = find(editor, PullOutTextEditor::class.java) { it.view != null }
        val field = textEditor.requireView().findViewById<EditText>(R.id.editText)
        // The editor opens holding the selected text's current content.
        assertEquals("Hello", field.text.toString())
        // No confirm button is pressed: setting the text and idling is enough for the change to be
        // sent.
        field.setText("Hello there")
        shadowOf(Looper.getMainLooper()).idle()
        val sent = editor.sent()
        assertTrue(sent, sent.contains("\"t1\"") && sent.contains("\"text\":\"Hello there\""))
        assertEquals("Hello there", editor.getCanvasElements().single().text)
    }

    @Test
    fun theTextEditorsFontButtonOpensTheFontPanelWhoseSizeGoesToTheSelectedText() {
        val editor = openEditorWithTextSelected()
        editor.tap(ElementActionType.EditText)
        val textEditor = find(editor, PullOutTextEditor::class.java) { it.view != null }
        textEditor.requireView().findViewById<android.view.View>(R.id.ivEditorShowFont).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val panel = find(editor, PullOutFontPicker::class.java) { it.view != null }
        // The size typed in the font panel is sent as a number under font.size for t1.
        panel.requireView().findViewById<EditText>(R.id.etSize).setText("36")
        shadowOf(Looper.getMainLooper()).idle()
        val sent = editor.sent()
        assertTrue(sent, sent.contains("\"t1\"") && sent.contains("\"font\":{\"size\":36"))
    }
}
