/*
 * Logs a failed hide action with its throwable under a fixed tag; HideActionExecutor passes the
 * single shared instance as its error callback.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.utils.PdfLog
import id.g_2

/** Error handler just logging the hide action execution error. */
internal class HideActionErrorHandler : g_2<Throwable?> {

    override fun accept(throwable: Throwable?) {
        logError(throwable!!)
    }

    private fun logError(throwable: Throwable) {
        PdfLog.e("PSPDF.HideActionExec", throwable, "Error while executing hide action.")
    }

    companion object {
        val instance = HideActionErrorHandler()
    }
}
