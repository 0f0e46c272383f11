/*
 * Error path of fetching the current page: the error is not inspected, and the page "current"
 * query is simply evaluated again with the same origin flags; nothing happens without a web view.
 */
package com.dorderio.app.activity.main

internal class FetchCurrentPageFailure(
    private val activity: DesignEditorActivity,
    private val fromRefreshPageInfo: Boolean,
    private val fromMoveToPage: Boolean,
    private val fromEditorLoaded: Boolean
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        activity.webView?.let { wvEditor ->
            WebViewUtils.evaluate(
                wvEditor,
                "page",
                "current",
                CurrentPageLoaded(activity, fromRefreshPageInfo, fromMoveToPage, fromEditorLoaded),
                CurrentPageError(activity)
            )
        }
    }
}
