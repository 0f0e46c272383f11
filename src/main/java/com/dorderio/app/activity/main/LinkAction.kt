/*
 * Checks a link and, if it is empty or a web URL, applies it to the current selection in the web
 * view. Returns null on success, or a string resource id for the error message.
 */
package com.dorderio.app.activity.main

import android.util.Patterns

import com.solrelix.dorderio.R

import org.json.JSONObject

class LinkAction(val activity: DesignEditorActivity) : (String) -> Int? {

    override fun invoke(link: String): Int? {
        return if (link.isEmpty() || Patterns.WEB_URL.matcher(link).matches()) {
            // An empty link is sent with href set to JSON null instead of the empty string.
            activity.webView?.runCommandOnSelection(JSONObject().put("link", JSONObject().put("href", if (link.isEmpty()) JSONObject.NULL else link)).toString())
            // A layers request is posted after the selection command.
            com.dorderio.app.model.CommandEvent("cmdRequestLayers").post(0L)
            null
        } else {
            R.string.please_enter_a_valid_url
        }
    }
}
