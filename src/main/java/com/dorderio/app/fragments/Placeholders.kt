/*
 * Placeholder texts are loaded from "user/placeholders" on the first page only. The fixed names
 * come first, then any other keys the back-end returns, each becoming one item. A tap opens a text
 * dialog filled with the current text. The entered text is sent through updateUserPlaceholders,
 * and the list refreshes when that call finishes.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiRequestCallback
import com.dorderio.app.utilities.updateUserPlaceholders
import com.dorderio.core.fragment.OptionItem
import com.dorderio.core.fragment.OptionsScreenFragment
import com.dorderio.core.util.showTextInputDialog
import com.solrelix.dorderio.R
import org.json.JSONObject

/** The user's placeholder texts that his designs fill in (company name, slogans, contact details); a tap edits one. */
class Placeholders : OptionsScreenFragment<Placeholders.Placeholder>() {

    class Placeholder(val name: String, val text: String) : OptionItem {
        /**
         * Underscores become spaces, so name "company_name" with empty text reads "company name:
         * ".
         */
        override val title: CharSequence get() = "${name.replace('_', ' ')}: $text"
    }

    override val screen = Screen.PLACEHOLDERS

    override fun defaultItems(): List<Placeholder> = emptyList()

    /** The names that the setup screens fill, then any others that the back-end holds ("user/placeholders"). */
    override fun fetchItems(offset: Int): List<Placeholder>? {
        // Placeholders come as one block, so later pages add nothing.
        if (offset != 0) return emptyList()
        // If the response is not a String, fetchItems returns null.
        val answer = ApiRequest(context, "user/placeholders").execute(object : ApiRequestCallback() {
            override fun parseResponse(): Any? = responseString
        }) as? String ?: return null
        // The names can be nested under "placeholders" or sit at the top level of the answer.
        val json = JSONObject(answer).let { it.optJSONObject("placeholders") ?: it }
        // The fixed names always appear, in their order, even when the back-end lacks them.
        // distinct drops a back-end key that repeats one of them.
        val names = (NAMES + json.keys().asSequence()).distinct()
        // org.json's isNull is true for a missing key as well as a JSON null, so both show as "".
        return names.map { Placeholder(it, if (json.isNull(it)) "" else json.optString(it)) }
    }

    override fun onItemClick(v: View, position: Int) {
        val item = items[position]
        // On confirm, only this one name and its new text are sent.
        showTextInputDialog(R.string.placeholders_edit_title, R.string.placeholders_edit_hint, item.text) { text ->
            activity?.updateUserPlaceholders(item.name to text) { refresh() }
            null
        }
    }

    companion object {
        val NAMES = listOf(
            "company_name", "slogan_short", "slogan_medium", "slogan_long", "company_website",
            "company_email", "company_phone_number", "address_line_1", "address_line_2"
        )
    }
}
