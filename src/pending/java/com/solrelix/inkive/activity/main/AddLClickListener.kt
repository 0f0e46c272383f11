/*
 * Ignores the clicked view and opens the add popover anchored to the ivEditorAddL image instead.
 */
package com.solrelix.inkive.activity.main

import android.view.View
import android.widget.ImageView
import com.solrelix.inkive.ViewIds

internal class AddLClickListener(private val activity: EdgelessEditorActivity, private val onAdd: AddPopoverClickListener) : (View) -> Unit {

    /**
     * Looks the anchor up on every click, so the activity must contain that id.
     */
    override fun invoke(v: View) = onAdd(activity.findViewById<ImageView>(ViewIds.ivEditorAddL))
}
