/*
 * Sends each edit of a text field straight to the web editor as a JSON property update for the
 * selected element. All the work is in onTextChanged, and the other two callbacks do nothing. A
 * plain text element gets a top-level content value, while text inside a sticker is nested under
 * texts and keyed by the element's textId.
 */
package com.solrelix.inkive.activity.main

import android.text.Editable
import android.text.TextWatcher
import android.webkit.WebView
import android.widget.EditText
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType
import org.json.JSONObject

/**
 * Watches modifications to an element text field and applies them live to the editor.
 */
class ElementTextWatcher(private val activity: EdgelessEditorActivity,
                         private val element: AgElement,
                         private val textField: EditText) : TextWatcher {

    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        // Reads the field's whole current text rather than the changed slice, so each update
        // replaces the full content.
        val text = textField.text.toString()
        // Other element types match no branch and send nothing.
        when (element.type) {
            AgElementType.text -> {
                val data = JSONObject()
                        .put("content", text)
                val params = activity.findViewById<WebView>(ViewIds.webView)
                val json = EdgelessEditorActivity.createJsonObject().put("content", text).toString()
                WebViewBridge.setElementProperties(params, json)
            }
            AgElementType.textInsideSticker -> {
                val params = activity.findViewById<WebView>(ViewIds.webView)
                // For textId t1 and text Hi, this builds {"texts":{"t1":{"content":"Hi"}}}.
                val json = EdgelessEditorActivity.createJsonObject()
                        .put("texts", EdgelessEditorActivity.createJsonObject()
                                .put(element.textId, EdgelessEditorActivity.createJsonObject().put("content", text))).toString()
                WebViewBridge.setElementProperties(params, json)
            }
        }
    }

    override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(editable: Editable) {}

}
