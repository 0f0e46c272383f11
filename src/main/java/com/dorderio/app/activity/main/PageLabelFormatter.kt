/*
 * Labels a page index with the id of the page at that index, for example "2 (null)" when there is
 * no such page.
 */
package com.dorderio.app.activity.main

class PageLabelFormatter(
    private val activity: DesignEditorActivity
) : (Int) -> String {
    override fun invoke(index: Int): String {
        return "$index (${activity.project?.pages?.getOrNull(index)?.id})"
    }
}
