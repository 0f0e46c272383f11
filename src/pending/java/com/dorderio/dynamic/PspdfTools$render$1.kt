package com.dorderio.dynamic

import com.dorderio.app.utilities.PdfEngine
import com.dorderio.core.base.PagerHost
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

// Reloads once the engine is available for the host's activity, otherwise reports the failure
suspend fun renderDocument(thisRender: PagerHost, reload: (PagerHost) -> Unit) {
    // Null here sends the host to the error path without checking the engine.
    val activity = thisRender.toolbarActivity() ?: thisRender.fragment()?.activity
    if (activity != null && PdfEngine.ensureAvailable(PspdfTools.instance, activity)) {
        // Both outcomes touch UI, so they switch to the main dispatcher after the availability
        // check.
        withContext(mainDispatcher()) {
            reloadRender(reload, thisRender)
        }
    } else {
        withContext(mainDispatcher()) {
            showRenderError(thisRender)
        }
    }
}
