package com.pspdfkit.internal.bookmarks

import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle

/**
 * State holder for the bookmark list screen.
 */
internal data class BookmarkListState(
    val themeConfiguration: OutlineViewStyle? = null,
    val bookmarks: List<Bookmark> = emptyList(),
    val currentPage: Int = 0,
    val bookmarkMetadataResolver: BookmarkMetadataResolver? = null,
    val showPageLabels: Boolean = false,
    val addButtonEnabled: Boolean = false,
    val bookmarkAddingEnabled: Boolean = true,
    val bookmarkRenamingEnabled: Boolean = true,
    val bookmarkEditingEnabled: Boolean = true,
    val dirtyPages: MutableSet<Int> = LinkedHashSet(),
    val isParentVisible: Boolean = false,
    val addedBookmark: Bookmark? = null,
)
