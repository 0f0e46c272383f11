/*
 * Helpers for the annotation list. They turn an OutlineViewStyle into styling for list items and
 * the bottom bar. They also find one page's slice of a flat entry list in which page headers split
 * the pages. getPageSection and getItemsOnPage both read the header-separated list that the view
 * model builds.
 */
package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.ui.annotations.AnnotationListBottomBarStyling
import com.pspdfkit.internal.ui.annotations.AnnotationListItemStyling
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry

/**
 * The secondary text colour is derived from the default text colour, so the two always match.
 */
internal fun OutlineViewStyle.toItemTheme(): AnnotationListItemStyling {
    return AnnotationListItemStyling(
        backgroundColor = backgroundColor,
        textColorPrimary = defaultTextColor,
        textColorSecondary = ColorUtils.defaultInfoColor(defaultTextColor),
        dragHandleIconColor = annotationsDragHandleIconColor,
        dragHandleDrawable = annotationsDragHandleIcon,
    )
}

/**
 * When editing, the bar shows the done icon; otherwise it shows the edit icon.
 */
internal fun OutlineViewStyle.toBarTheme(isEditing: Boolean): AnnotationListBottomBarStyling {
    return AnnotationListBottomBarStyling(
        backgroundColor = annotationsBarBackgroundColor,
        iconColor = annotationsBarIconColor,
        doneIcon = if (isEditing) annotationsDoneIcon else annotationsEditIcon,
    )
}

// Returns the entries between the page header at or before the index and the next page header.
internal fun getPageSection(index: Int, items: List<AnnotationListEntry>): List<AnnotationListEntry> {
    // Scans backwards from index to the nearest header. For [H0, A, B, H1, C] and index 2, the
    // header is at 0, so i becomes 1. With no header, or a negative index, i becomes 0. An index
    // at or past items.size throws.
    val i = (index downTo 0).firstOrNull {
        items[it].isPageHeader()
    }?.plus(1) ?: 0

    // The search starts after the section's header, so a header at index opens the section.
    val j = (i until items.size).firstOrNull {
        items[it].isPageHeader()
    } ?: items.size

    // For the example, j is 3, so this returns [A, B]. Index 3 gives [C]. The result is a view
    // backed by items.
    return items.subList(i, j)
}

internal fun AnnotationListEntry.isPageHeader() = this is AnnotationListEntry.PageHeader
/**
 * Only AnnotationItem entries are counted, so headers and placeholders on that page are left out.
 */
internal fun List<AnnotationListEntry>.getItemsOnPage(pageIndex: Int): List<AnnotationListEntry.AnnotationItem> {
    return filterIsInstance<AnnotationListEntry.AnnotationItem>().filter { it.pageIndex == pageIndex }
}
