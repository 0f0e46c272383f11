/*
 * Forwards each value the stroke width wheel reports to the web view as a stroke width property.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.spinnerwheel.SpinnerWheelListener

internal class StrokeWidthWheelListener(val outer: StrokeWidthSelectAction) : SpinnerWheelListener {
    override fun onValueChanged(value: Int) {
        // Each wheel value is sent at once, e.g. 5 gives {'stroke': {'width': 5 } }.
        val scrString = StringBuilder().append("{'stroke': {")
                .append("'width': ")
                .append(value)
                .append(" }")
                .append(" }")

        // No model field or cell is updated here, unlike the stroke color action.
        WebViewBridge.setElementProperties(outer.activity.find(ViewIds.webView), scrString.toString())
    }
}
