/*
 * Shows an inline field for editing a text element's content, opens the keyboard on it, and
 * reports each edit as a cmdTextChanged event. onCreate reads the element type and restrictions
 * from the arguments. onCreateView uses them to decide whether the font button is hidden or opens
 * the font picker for the first canvas element. The back key, the done button and loss of focus
 * together control when the keyboard hides and when the editor closes.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.util.Log
import android.view.View

import com.solrelix.dorderio.R
import com.dorderio.app.DorderioIds
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isAllowed
import com.dorderio.app.utilities.showKeyboard
import com.dorderio.app.utilities.test.textEditor
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.HintOnLongClickListener
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.view.ImageView

import java.util.concurrent.CancellationException

import org.json.JSONObject

class PullOutTextEditor : ScreenFragment() {
    override val screen: Screen
        get() = Screen.PULL_OUT_TEXT_EDITOR

    /**
     * Id-to-view cache; a null lookup is not stored, and the map is cleared when the view is
     * destroyed.
     */
    private val viewCache = hashMapOf<Int, View>()

    private fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }

    /**
     * Defaults used when the arguments lack these keys: no restrictions and plain text.
     */
    private var restrictions: JSONObject = JSONObject()
    private var elementType: ElementType = ElementType.text

    override fun onCreateView(savedInstanceState: Bundle?) {
        textEditor.button.font.set(getCachedView(DorderioIds.ivEditorShowFont) as ImageView?)
        textEditor.button.close.set(getCachedView(DorderioIds.ivEditorHideKeyboard) as ImageView?)
        textEditor.textField.text.set(getCachedView(DorderioIds.editText) as EditTextWithOnBack?)

        // Edits are sent back with no delay, and an empty field is reported as the placeholder
        // string, so cmdTextChanged never carries empty text.
        val text = CoreUtils.stringArgument(this)

        (getCachedView(DorderioIds.editText) as EditTextWithOnBack).setText(text)

        // While the text is still the placeholder, all of it is selected so the first keystroke
        // replaces it.
        if (text == ColorHelper.string(R.string.double_tap_on_text_to_edit)) {
            try {
                (getCachedView(DorderioIds.editText) as EditTextWithOnBack).setSelection(0, text.length)
            } catch (t: Throwable) {
                // Cancellation is rethrown so it keeps propagating; any other failure is only
                // logged at error level.
                if (t is CancellationException)
                    throw t

                CoreUtils.log(Log.ERROR, t)
            }
        }

        (getCachedView(DorderioIds.editText) as EditTextWithOnBack).onTextChanged { text, _, _, _ ->
            Event("cmdTextChanged", text.let { if (it.isNotEmpty()) it.toString() else ColorHelper.string(R.string.double_tap_on_text_to_edit) }).send(0L)
        }

        (getCachedView(DorderioIds.editText) as EditTextWithOnBack).setOnEditTextImeBackListener(object : EditTextWithOnBack.EditTextImeBackListener {
            // A back press while focused only drops focus, and the focus listener then hides the
            // keyboard; a back press without focus closes the editor.
            override fun onImeBack(ctrl: EditTextWithOnBack, text: String) {
                if (ctrl.hasFocus())
                    ctrl.clearFocus()
                else
                    close()
            }
        })

        (getCachedView(DorderioIds.editText) as EditTextWithOnBack).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) activity?.let { ColorHelper.hideKeyboard(it, null) }
        }
        (getCachedView(DorderioIds.ivEditorHideKeyboard) as ImageView).let {
            // A long press shows a hint naming the button's action.
            it.setOnLongClickListener(HintOnLongClickListener(it, R.string.done))
        }
        (getCachedView(DorderioIds.ivEditorShowFont) as ImageView).let {
            it.setOnLongClickListener(HintOnLongClickListener(it, R.string.action_font))
        }

        (getCachedView(DorderioIds.ivEditorHideKeyboard) as ImageView).setOnClickListener {
            close()
        }

        // The button is hidden only when the element type disallows font changes and the
        // text_font_family restriction also disallows it; either one allowing it keeps the button.
        // A click does nothing outside DesignEditorActivity or when there are no canvas elements.
        if (!elementType.allowsFontChange() && !isAllowed("text_font_family", restrictions.optJSONObject(ElementType.text.restrictionKey()))) {
            (getCachedView(DorderioIds.ivEditorShowFont) as ImageView).visibility = View.GONE
        } else {
            (getCachedView(DorderioIds.ivEditorShowFont) as ImageView).setOnClickListener {
                (activity as? DesignEditorActivity)?.run { getCanvasElements().firstOrNull()?.let(::showFontPicker) }
            }
        }

        // The keyboard is opened last, after all listeners are attached.
        activity?.showKeyboard(getCachedView(DorderioIds.editText) as EditTextWithOnBack)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Parsed here so that the font-button check in onCreateView can read the values; a key
        // that is present but holds null throws at the assertion.
        if (arguments?.containsKey("argRestrictions") == true)
            restrictions = JSONObject(CoreUtils.argumentsOf(this).getString("argRestrictions")!!)

        if (arguments?.containsKey("argElementType") == true)
            // The stored int is used as an ordinal; a value outside ElementType's range throws.
            elementType = ElementType.values()[CoreUtils.argumentsOf(this).getInt("argElementType")]
    }

    /**
     * True between onResume and onPause: set after the superclass resume and cleared before the
     * superclass pause.
     */
    var resumed = false

    override fun onPause() {
        resumed = false

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        resumed = true
    }

    override val layoutId: Int
        get() = R.layout.fragment_pull_out_text_editor
}
