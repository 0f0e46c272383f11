/*
 * Forwards a changed background color, given as any Number, to the editor web view as a background
 * command.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.core.base.toHex

class BackgroundColorChanged(val activity: DesignEditorActivity) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val color = (value as Number).toInt()
        // A color of 0 is sent as none instead of its hex form.
        val hex = color.toHex().let { if (color == 0) "none" else it }
        sendJsonCommand(activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView), "background", "{'color' : '$hex'}")
    }
}
