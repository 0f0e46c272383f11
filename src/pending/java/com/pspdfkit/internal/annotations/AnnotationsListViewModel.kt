/*
 * Owns the annotation list state as a StateFlow. Each setter replaces the state through
 * MutableStateFlow.update and copy. setAnnotations turns a flat entry list into one sorted by
 * page, inserting a PageHeader before each page's first entry. That is the layout getPageSection
 * and canMoveItemAt expect.
 */
package com.pspdfkit.internal.annotations

import androidx.lifecycle.ViewModel
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class AnnotationsListViewModel : ViewModel() {
    private val mutableState = MutableStateFlow(AnnotationsListState())
    /**
     * Read-only view for observers; all writes go through mutableState.
     */
    val state = mutableState.asStateFlow()

    fun setAnnotationListReorderingEnabled(annotationListReorderingEnabled: Boolean) {
        mutableState.update {
            it.copy(annotationListReorderingEnabled = annotationListReorderingEnabled)
        }
    }

    fun setParentVisible(visible: Boolean) {
        mutableState.update {
            it.copy(isParentVisible = visible)
        }
    }

    fun setThemeConfiguration(themeConfiguration: OutlineViewStyle) {
        mutableState.update {
            it.copy(themeConfiguration = themeConfiguration)
        }
    }

    fun toggleEditing() {
        mutableState.update {
            it.copy(isEditing = !mutableState.value.isEditing)
        }
    }

    fun updateConfiguration(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Editing is allowed only with both a document and a configuration, and only if the
        // registry permits annotation editing.
        val canEdit = configuration != null && document != null &&
            PdfFeatureRegistry.getInstance().canEditAnnotations(configuration)

        mutableState.update { it.copy(currentConfiguration = configuration, isEditingAllowed = canEdit) }
    }

    fun setAnnotationEditingEnabled(annotationEditingEnabled: Boolean) {
        mutableState.update { it.copy(isEditingEnabled = annotationEditingEnabled) }
    }

    fun setAnnotations(annotations: List<AnnotationListEntry>, isLoadingAnnotations: Boolean) {
        // The sort is stable and compares page index alone, so entries on the same page keep their
        // input order.
        val flat = annotations.sortedWith(PageIndexComparator())
        val withHeaders = mutableListOf<AnnotationListEntry>()
        // Seeded with -1, so a header is added for the first page and wherever the page
        // differs from the previous entry.
        var prevPageIndex = -1

        for (item in flat) {
            // Any headers in the input are dropped and regenerated below.
            if (item is AnnotationListEntry.PageHeader) {
                continue
            }

            val currentPageIndex = item.pageIndex

            // Entries with a negative page index get no header. For pages [2, 0, -1, 0], sorting
            // gives [-1, 0, 0, 2]. The output is then [item -1, H0, item 0, item 0, H2, item 2].
            if (currentPageIndex != prevPageIndex && currentPageIndex > -1) {
                withHeaders += AnnotationListEntry.PageHeader(currentPageIndex)
                prevPageIndex = currentPageIndex
            }

            withHeaders += item
        }

        // The list and the loading flag are written in one update, so observers see them together.
        mutableState.update {
            it.copy(
                annotationListItems = withHeaders,
                isLoadingAnnotations = isLoadingAnnotations,
            )
        }
    }

    private class PageIndexComparator : Comparator<AnnotationListEntry> {
        override fun compare(o1: AnnotationListEntry, o2: AnnotationListEntry): Int {
            return o1.pageIndex.compareTo(o2.pageIndex)
        }
    }

}
