/*
 * Immutable snapshot of the annotation list screen. It holds the theme, the entries with their
 * page headers, the configuration and the editing flags. The view model replaces it through copy,
 * and its helper methods derive editing decisions from the fields.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry

/**
 * Editing is enabled by default, but it is not allowed until a configuration grants it.
 */
internal data class AnnotationsListState(
    val themeConfiguration: OutlineViewStyle? = null,
    val annotationListItems: List<AnnotationListEntry> = emptyList(),
    val currentConfiguration: PdfConfiguration? = null,
    val isEditingAllowed: Boolean = false,
    val isEditingEnabled: Boolean = true,
    val annotationListReorderingEnabled: Boolean = false,
    val isParentVisible: Boolean = false,
    val isLoadingAnnotations: Boolean = false,
    val isEditing: Boolean = false,
) {
    /**
     * Page headers are excluded; only annotation and placeholder entries count as editable.
     */
    fun countEditableItems(): Int {
        return annotationListItems.count {
            it is AnnotationListEntry.AnnotationItem || it is AnnotationListEntry.PlaceholderItem
        }
    }

    fun canEdit(): Boolean {
        // Both the feature check and the caller's switch must be on.
        return isEditingEnabled && isEditingAllowed
    }

    /**
     * Page headers count as items here, so a list made only of headers is non-empty.
     */
    fun hasItems() = annotationListItems.isNotEmpty()

    fun isItemListEmpty(): Boolean {
        return annotationListItems.isEmpty()
    }

    fun canMoveItemAt(index: Int): Boolean {
        val item = annotationListItems.getOrNull(index) ?: return false

        // Returns false when the index is out of range, when editing is off or when there is no
        // configuration; the == true check turns a null result into false.
        return isEditing && currentConfiguration?.let { configuration ->
            val pageAnnotationCount = annotationListItems.getItemsOnPage(item.pageIndex).size
            item.canMove(configuration, pageAnnotationCount)
        } == true
    }
}
