/*
 * Success path of fetching the current page: it parses the returned id, looks the page up in the
 * project, and either reports the page change or repeats the page query.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.report

internal class FetchCurrentPageSuccess(
    private val activity: DesignEditorActivity,
    private val fromRefreshPageInfo: Boolean,
    private val fromMoveToPage: Boolean,
    private val fromEditorLoaded: Boolean
) : Function1<String, Unit> {
    override fun invoke(id: String) {
        // Whitespace is trimmed first; an id that fails to parse is reported and becomes null, and
        // that null then goes through the lookup below.
        val pageId = try {
            id.trim().toLong()
        } catch (e: Throwable) {
            e.report()

            null
        }

        val pageIndex = activity.project?.pages?.indexOfFirst { it.id == pageId }

        // No project, no pages or no match (indexOfFirst returns -1) sends the query again;
        // otherwise the page number is 1-based, so index 0 becomes page 1.
        if (pageIndex == null || pageIndex <= -1) {
            activity.webView?.let { wvEditor ->
                WebViewUtils.evaluate(
                    wvEditor,
                    "page",
                    "current",
                    CurrentPageLoaded(activity, fromRefreshPageInfo, fromMoveToPage, fromEditorLoaded),
                    CurrentPageError(activity)
                )
            }
        } else
            activity.onPageChanged(
                fromRefreshPageInfo = fromRefreshPageInfo,
                fromMoveToPage = fromMoveToPage,
                fromEditorLoaded = fromEditorLoaded,
                pageNumber = pageIndex + 1,
                pageId = pageId
            )
    }
}
