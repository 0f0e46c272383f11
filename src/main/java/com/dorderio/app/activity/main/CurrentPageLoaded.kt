/*
 * Parses the page index reported by the editor and tells the activity about the page change.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.parseIntOrNull

@Suppress("unused")
class CurrentPageLoaded(
    private val activity: DesignEditorActivity,
    private val fromRefreshPageInfo: Boolean,
    private val fromMoveToPage: Boolean,
    private val fromEditorLoaded: Boolean
) : (String) -> Unit {
    override fun invoke(index: String) {
        // The index is 1-based, so "3" looks up pages[2]. Text that does not parse does nothing,
        // and an out-of-range index still calls onPageChanged, with a null id.
        index.trim().parseIntOrNull()?.let { newPageIndex ->
            val project = activity.project
            val newPage = project?.pages?.getOrNull(newPageIndex - 1)
            val newPageId = newPage?.id
            activity.onPageChanged(fromRefreshPageInfo, fromMoveToPage, fromEditorLoaded, newPageIndex, newPageId)
        }
    }
}
