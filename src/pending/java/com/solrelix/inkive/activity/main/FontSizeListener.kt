package com.solrelix.inkive.activity.main

import android.webkit.WebView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener

/**
 * Listens for changes in the font size and adjusts the selected element.
 *
 * @param activity the hosting activity
 */
internal class FontSizeListener(private val activity: EdgelessEditorActivity) : SpinnerWheelListener {

    /**
     * Wheel values are offset from this minimum, so wheel value 0 sends font size 8 and 4 sends
     * 12.
     */
    private val baseFontSize = 8

    override fun onValueChanged(value: Int) {
        WebViewBridge.setElementProperties(activity.findViewById<WebView>(ViewIds.webView), "{'font': {'size': ${baseFontSize + value} } }")
    }

}
