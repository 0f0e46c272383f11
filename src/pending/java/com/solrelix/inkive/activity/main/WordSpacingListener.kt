package com.solrelix.inkive.activity.main

import android.webkit.WebView
import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener

/**
 * Listens for changes in the word spacing and adjusts the selected element.
 *
 * @param activity the hosting activity
 */
internal class WordSpacingListener(private val activity: EdgelessEditorActivity) : SpinnerWheelListener {

    override fun onValueChanged(value: Int) {
        // Unlike letter and line spacing, the wheel value is sent unchanged, with no base offset.
        WebViewBridge.setElementProperties(activity.findViewById<WebView>(ViewIds.webView), "{'spacing': {'word': $value } }")
    }

}
