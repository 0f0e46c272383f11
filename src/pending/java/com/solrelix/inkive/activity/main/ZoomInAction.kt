/*
 * Sends a zoom in action to the editor web view, found by id on each call.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.ViewIds

internal class ZoomInAction(private val activity: EdgelessEditorActivity) : () -> Unit {

    private fun zoomInShow() = WebViewUtils.callAction(activity.findViewById(ViewIds.webView), "zoom", "in")

    override fun invoke() = zoomInShow()
}
