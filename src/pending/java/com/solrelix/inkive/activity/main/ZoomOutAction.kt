/*
 * Sends a zoom out action to the editor web view, found by id on each call.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds

internal class ZoomOutAction(private val activity: EdgelessEditorActivity) : () -> Unit {

    private fun zoomOutShow() = WebViewUtils.callAction(activity.findViewById(ViewIds.webView), "zoom", "out")

    override fun invoke() = zoomOutShow()
}
