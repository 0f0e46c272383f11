/*
 * Passes the "book_id" string from a JSON result to the activity's onInkiveIdLoaded; a null result
 * is ignored.
 */
package com.solrelix.inkive.activity.main

import org.json.JSONObject

internal class BookIdLoadedAction(val activity: EdgelessEditorActivity) : Function3<JSONObject?, Any?, Any?, Unit> {
    override fun invoke(json: JSONObject?, p2: Any?, p3: Any?) {
        json?.apply {
            activity.onInkiveIdLoaded(getString("book_id"))
        }
    }
}
