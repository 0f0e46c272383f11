/*
 * Routes a failed element creation to EditorActivity.handleError with code 6, the activity and a
 * null third argument.
 */
package com.dorderio.app.activity.main

internal class PlaceVectorOrImageErrorCallback(private val ac: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        EditorActivity.handleError(6, ac, null, error)
    }
}
