package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.fragment.OptionItem
import com.dorderio.core.fragment.OptionsScreenFragment
import org.json.JSONArray
import org.json.JSONObject

/** The texts of the chosen property listing (MLS), given as "argMlsTexts"; a tap puts the text in the design. */
class MlsTextPicker : OptionsScreenFragment<MlsTextPicker.MlsText>() {

    class MlsText(override val title: CharSequence) : OptionItem

    override val screen = Screen.MLS_TEXT_PICKER

    /** The texts are an array of strings, or an object whose values are the texts. */
    override fun defaultItems(): List<MlsText> {
        val json = arguments?.getString("argMlsTexts")?.trim() ?: return emptyList()
        val texts = if (json.startsWith("[")) JSONArray(json).let { a -> (0 until a.length()).map { a.optString(it) } }
            else JSONObject(json).let { o -> o.keys().asSequence().map { o.optString(it) }.toList() }
        return texts.filter { it.isNotEmpty() }.map(::MlsText)
    }

    override fun onItemClick(v: View, position: Int) {
        CommandEvent("cmdTextChanged", items[position].title.toString()).send()
    }
}
