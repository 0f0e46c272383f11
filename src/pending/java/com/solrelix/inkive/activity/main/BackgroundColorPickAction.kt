/*
 * Takes the color chosen in the picker opened by BackgroundPickAction and sends it to the editor's
 * web view as the page background color.
 */
package com.solrelix.inkive.activity.main

import kotlinx.android.synthetic.main.activity_edgeless_editor.*

class BackgroundColorPickAction(private val outer: BackgroundPickAction) : (Int, String) -> Unit {

    override fun invoke(p1: Int, p2: String) {
        val hash = p2
        var color = hash

        // drop the alpha part of an #AARRGGBB color
        if (hash.length > 7) {
            // Removing characters 1 and 2 turns "#80FF0000" into "#FF0000", which keeps the
            // leading hash.
            color = hash.removeRange(1, 3)
        }

        // A first argument of 0 replaces any color with "none", the same value the transparent
        // option sends.
        if (p1 == 0) {
            color = "none"
        }
        WebViewUtils.updateElement(outer.activity.webView, "background", "{'color' : '$color'}")
    }

}
