/*
 * Moves the editor action title's start padding to match the width of the given layout, keeping
 * the top and bottom padding and setting the end padding to zero.
 */
package com.dorderio.app.activity.main

import android.widget.RelativeLayout
import com.solrelix.dorderio.R
import com.dorderio.core.view.TextView

class EditorActionTitlePadder(
    private val activity: DesignEditorActivity
) : (RelativeLayout) -> Unit {
    override fun invoke(rlEditorActionText: RelativeLayout) {
        activity.findViewById<TextView>(R.id.tvEditorActionTitle).run {
            // A layout that has not been measured yet reports width 0, which leaves no start
            // padding.
            setPaddingRelative(rlEditorActionText.width, paddingTop, 0, paddingBottom)
        }
    }
}
