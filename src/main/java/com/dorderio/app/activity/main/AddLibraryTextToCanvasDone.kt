/*
 * Applies the spacing and colour held back at creation to the new text element, then selects it.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView

import com.solrelix.dorderio.R

import org.json.JSONObject

internal class AddLibraryTextToCanvasDone(private val activity: DesignEditorActivity, private val joSpacing: JSONObject, private val color: String?) : (String) -> Unit {
    override fun invoke(id: String) {
        val params = JSONObject()
                .put("spacing", joSpacing)
                .put("color", color)
        // Strips surrounding double quotes, so a returned "t1" becomes t1 for both calls below.
        val trimmedId = id.trim('"')

        activity.findViewById<WebView>(R.id.webView).updateElement(trimmedId, params.toString())

        activity.findViewById<WebView>(R.id.webView).method("select", trimmedId)
    }
}
