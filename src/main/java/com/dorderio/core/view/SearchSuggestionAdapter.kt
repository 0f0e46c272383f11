/*
 * Lets the array adapter build each dropdown row, then replaces the row's text with the item's
 * string, bolding the first case-insensitive match of the query.
 */
package com.dorderio.core.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** Lists search [results] under the search field; with [boldQuery] the typed [query] stands out in each. */
class SearchSuggestionAdapter(context: Context, private val query: String, results: List<Any>, private val boldQuery: Boolean) :
    ArrayAdapter<Any>(context, android.R.layout.simple_dropdown_item_1line, results) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // A null item shows as empty text.
        val text = getItem(position)?.toString().orEmpty()
        // This is -1 when the query is absent, which leaves the text plain.
        val start = text.indexOf(query, ignoreCase = true)
        (view as? TextView)?.text = if (boldQuery && query.isNotEmpty() && start >= 0)
            // Example: for the item "Main Street" and the query "st", start is 5, so "St" becomes
            // bold.
            SpannableString(text).apply { setSpan(StyleSpan(Typeface.BOLD), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        else text
        return view
    }
}
