package com.pspdfkit.internal.bookmarks

import android.graphics.Bitmap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.c0_2

/**
 * Provides access to bookmark metadata such as titles,
 * page labels, and thumbnails.
 */
internal interface BookmarkMetadataResolver {

    /**
     * Returns the title associated with the given bookmark.
     *
     * @param bookmark The bookmark to retrieve the title from.
     * @return The bookmark title, or null if no title.
     */
    fun getBookmarkTitle(bookmark: Bookmark): String?

    /**
     * Returns the page label associated with the given bookmark.
     *
     * @param bookmark The bookmark to retrieve the label from.
     * @return The page label, or null if no label.
     */
    fun getPageLabel(bookmark: Bookmark): String?

    /**
     * Asynchronously loads a page title for the given bookmark.
     *
     * @param bookmark The bookmark.
     * @return The page title.
     */
    fun loadTitle(bookmark: Bookmark): c0_2<String>

    /**
     * Asynchronously loads a thumbnail for the given bookmark.
     *
     * @param bookmark The bookmark.
     * @param thumbnailSize The desired thumbnail size.
     * @return A bitmap representing the thumbnail.
     */
    fun loadThumbnail(bookmark: Bookmark, thumbnailSize: Size): c0_2<Bitmap>
}
