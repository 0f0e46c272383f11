/*
 * Given the single-action layout, pads the start edge of the editor action title by that layout's
 * width so the title text begins past it. Top and bottom padding are kept and the end padding is
 * set to 0.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.view.TextView
import android.widget.RelativeLayout
import kotlin.jvm.internal.Lambda

class DesignEditorActivitySetUpEditorEventListenersHideCropControls1(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(1), (RelativeLayout) -> Unit {
    override fun invoke(rlEditorActionSingle: RelativeLayout) {
        (editor.findViewById<TextView>(
            R.id.tvEditorActionTitle
        ) as TextView).apply {
            // The width is read when this runs, so before layout it is 0 and the start padding
            // becomes 0.
            setPaddingRelative(
                rlEditorActionSingle.width,
                paddingTop,
                0,
                paddingBottom
            )
        }
    }
}
