/*
 * Each time the WebView finishes loading a page, marks the editor as loaded on the activity and
 * posts cmdWebViewLoaded on the default EventBus.
 */
package com.solrelix.inkive.activity.main

import android.webkit.WebView
import android.webkit.WebViewClient
import com.solrelix.inkive.model.CommandEvent
import de.greenrobot.event.EventBus

/**
 * Responds to page status changes including loading.
 */
class PageLoadClient(val activity: EdgelessEditorActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        EdgelessEditorActivity.markEditorLoaded(activity)
        EventBus.getDefault().post(CommandEvent("cmdWebViewLoaded"))
    }

}
