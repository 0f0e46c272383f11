package com.solrelix.inkive.activity.main

import android.webkit.WebView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener

/**
 * Listens for changes in the opacity level and adjusts the selected element.
 *
 * @param activity the hosting activity
 */
internal class OpacityListener(private val activity: EdgelessEditorActivity) : SpinnerWheelListener {

    override fun onValueChanged(value: Int) {
        // The wheel value is a percentage scaled to 0–1, e.g. 80 sends opacity 0.8.
        WebViewBridge.setElementProperties(activity.findViewById<WebView>(ViewIds.webView), "{'opacity': ${value / 100.toFloat()}}")
    }

}
