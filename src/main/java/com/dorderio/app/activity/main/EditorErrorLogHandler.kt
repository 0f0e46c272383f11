/*
 * Handles an editor error event by reporting an exception built from the event name and JSON text,
 * then hiding the page order progress. The editor error handling then runs only when closePrinting
 * returns true; the last three arguments are ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.core.util.reportException
import org.json.JSONArray
import org.json.JSONObject

internal class EditorErrorLogHandler(private val activity: DesignEditorActivity) : Function5<String, String, JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(
        eventName: String,
        jsonString: String,
        joParams: JSONObject?,
        array: JSONArray?,
        s: String?
    ) {
        val e = Exception("Editor $eventName: $jsonString")
        reportException(e)

        Event("cmdHidePageOrderProgress").send(0L)

        DesignEditorActivity.Companion.run {
            if (activity.closePrinting())
                EditorActivity.handleEditorError(activity, additional = e)
        }
    }
}
