package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.utils.PdfLog
import id.g_2

/** Error handler logging that a rendition action has no screen annotation to act on. */
internal class RenditionErrorHandler : g_2<Throwable?> {

    override fun accept(throwable: Throwable?) {
        logError(throwable!!)
    }

    private fun logError(throwable: Throwable) {
        // The throwable is not logged, so every failure reads as a missing Screen annotation.
        PdfLog.e("PSPDF.RenditionActExec", "Trying to execute RenditionAction not pointing to any Screen annotation.")
    }

    companion object {
        val instance = RenditionErrorHandler()
    }
}
