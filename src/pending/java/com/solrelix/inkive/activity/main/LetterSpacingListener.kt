package com.solrelix.inkive.activity.main

import android.webkit.WebView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener

/**
 * Listens for changes in the letter spacing and adjusts the selected element.
 *
 * @param activity the hosting activity
 */
internal class LetterSpacingListener(private val activity: EdgelessEditorActivity) : SpinnerWheelListener {

    /**
     * Wheel values are offset from this base, so wheel value 0 sends letter spacing -5 and 5 sends
     * 0.
     */
    private val baseLetterSpacing = -5

    override fun onValueChanged(value: Int) {
        WebViewBridge.setElementProperties(activity.findViewById<WebView>(ViewIds.webView), "{'spacing': {'letter': ${baseLetterSpacing + value} } }")
    }

}
