/*
 * Deletes the cached render file for every render size of a page and evicts it from Picasso's
 * cache, then sends a page update on the main dispatcher.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Page
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.fileSuffix
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.picasso
import java.io.File
import kotlinx.coroutines.withContext

suspend fun PspdfCoordinator.invalidateRenderedPages(page: Page, pageIndex: Int) {
    RenderSize.values().forEach { renderSize ->
        File(page.renderPathPrefix() + renderSize.fileSuffix()).apply {
            delete()
            picasso().invalidate(this)
        }
    }

    withContext(mainDispatcher()) {
        updateProjectPage(pageIndex)
    }
}
