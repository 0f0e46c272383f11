/*
 * Reloads the project on a background thread and then shows a page selector on the UI thread. When
 * a page is chosen, it starts sharing, asking for storage permission first if it is missing.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.dorderio.R
import com.solrelix.inkive.utilities.PagePinger
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.selector

class ShareDesignDialogAction(private val outer: ShareDesignAction, private val selectedIndex: Int) : (AnkoAsyncContext<EdgelessEditorActivity>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<EdgelessEditorActivity>) {

        val activity = outer.activity

        // load the data once again to get the latest page JSON
        activity.project = PagePinger(activity).loadProject(activity.inkiveId!!)

        activity.runOnUiThread {
            // Inside the activity's runOnUiThread block, selector and resources belong to the
            // activity. The chosen index is passed on together with the index from
            // ShareDesignAction.
            selector(null, resources.getStringArray(R.array.select_page_to_share_array).toList()) { _, index ->
                if (!activity.hasStoragePermission(null)) {
                    // Sharing starts only if the permission request succeeds. Otherwise nothing
                    // happens.
                    activity.requestStoragePermission().addOnSuccessListener {
                        activity.startSharingFlow(selectedIndex, index)
                    }
                } else {
                    activity.startSharingFlow(selectedIndex, index)
                }
            }
        }
    }

}
