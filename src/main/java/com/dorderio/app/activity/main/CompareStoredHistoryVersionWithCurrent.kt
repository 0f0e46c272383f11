/*
 * Asks the editor web view for the current history version and routes the result and any error to
 * the history handlers; does nothing without a web view.
 */
package com.dorderio.app.activity.main

internal class CompareStoredHistoryVersionWithCurrent(
    private val activity: DesignEditorActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.webView?.let { wvEditor ->
            WebViewUtils.evaluate(
                wvEditor,
                "history",
                "current",
                HistoryVersionResultHandler(activity),
                HistoryVersionErrorHandler(activity)
            )
        }
    }
}
