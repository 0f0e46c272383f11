/*
 * Calls the zoom-out action's perform on each click; the clicked view is unused.
 */
package com.dorderio.app.activity.main

import android.view.View

 class EditorZoomOutClickListener (private val action: EditorZoomOutAction): View.OnClickListener {
    override fun onClick(v: View) {
        action.perform()
    }
}
