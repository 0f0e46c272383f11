/*
 * Deletes each page's rendered image file for every RenderSize value and invalidates that file in
 * Picasso's cache.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Page
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.picasso
import com.dorderio.core.util.renderSuffix
import java.io.File

fun deleteRenderedPages(pages: List<Page>) {
    pages.forEach {
        RenderSize.values().forEach { size ->
            File("${it.renderPathPrefix()}${renderSuffix(size)}").also { file ->
                file.delete()

                picasso().invalidate(file)
            }
        }
    }
}
