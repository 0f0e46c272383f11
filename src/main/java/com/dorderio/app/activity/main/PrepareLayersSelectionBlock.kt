/*
 * Builds one EditorElement from a JSON string and prepares layers for it as a selection, passing
 * the same element again as prepareLayers' element argument. Results return through
 * PrepareLayersSelectionCallback, and any failure except cancellation is logged and turns into an
 * empty list on the UI thread.
 */
package com.dorderio.app.activity.main

import android.util.Log
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Page
import com.dorderio.core.util.ActivityHolder
import com.dorderio.core.util.logException
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class PrepareLayersSelectionBlock(private val id: String, private val json: String, private val activity: DesignEditorActivity, private val page: Page, private val callback: (List<EditorElement>) -> Unit) : suspend (ActivityHolder<DesignEditorActivity>) -> Unit {
    override suspend fun invoke(holder: ActivityHolder<DesignEditorActivity>) {
        try {
            val elementJson = json
            val editor = activity
            val elementPage = page
            val layersCallback = callback

            // A malformed json string makes JSONObject throw, which lands in the catch;
            // weakRef.get() is passed as is, even when null.
            val element = EditorElement(JSONObject(elementJson), editor.designJson, elementPage, holder.weakRef.get(), false)

            DesignEditorActivity.prepareLayers(
                holder,
                arrayListOf(element),
                true,
                editor.designJson,
                element,
                0,
                PrepareLayersSelectionCallback(holder, layersCallback)
            )
            // The try yields null on success and the Throwable on failure, so the let block below
            // runs only after an error.
            null
        } catch (t: Throwable) {
            // Cancellation is rethrown so that it propagates instead of becoming an empty result.
            if (t is CancellationException)
                throw t
            logException(Log.ERROR, t)
            t
        }?.let {
            // Deliver an empty list when the element could not be prepared
            holder.uiThread(PrepareLayersEmptyCallback(callback))
        }
    }
}
