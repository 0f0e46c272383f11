package com.solrelix.inkive.activity.main

import android.webkit.WebView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener

/**
 * Listens for changes in the line spacing and adjusts the selected element.
 *
 * @param activity the hosting activity
 */
internal class LineSpacingListener(private val activity: EdgelessEditorActivity) : SpinnerWheelListener {

    /**
     * Wheel values are offset from this base, so wheel value 0 sends line spacing -10 and 10 sends
     * 0.
     */
    private val baseLineSpacing = -10

    override fun onValueChanged(value: Int) {
        WebViewBridge.setElementProperties(activity.findViewById<WebView>(ViewIds.webView), "{'spacing': {'line': ${baseLineSpacing + value} } }")
    }

}
