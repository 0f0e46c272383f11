/*
 * On each click, passes the activity's ivEditorAddL image view, not the clicked view, to the
 * add-popover action as its anchor.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.ImageView
import com.solrelix.dorderio.R

internal class AddPhotoLClickListener (private val activity: DesignEditorActivity, private val action: AddPopoverAction): View.OnClickListener {
    override fun onClick(v: View) {
        val anchor = activity.findViewById<ImageView>(R.id.ivEditorAddL)
        action(anchor)
    }
}
