/*
 * Handles the end of a text block rendering run, logging rendered against requested counts for a
 * normal end or a cancellation.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

// Logs the end of the text block rendering; only a normal completion clears the rendering flag.
internal fun ContentEditingModeHandler.updateTextBlockRenderingsCompletionHandler(
    error: Throwable?,
    totalRenderCount: Ref.IntRef,
    totalUpdatesRequested: Int
) {
    // Any error other than CancellationException is not logged here and leaves the rendering flag
    // unchanged.
    if (error == null) {
        // With 3 of 5 updates rendered, this logs (rendered 3/5).
        PdfLog.d(
            "PSPDF.ContEditModeHand",
            "Completed textblock rendering page " + pageIndex + " (rendered " + totalRenderCount.element + "/" + totalUpdatesRequested + ")"
        )
        setRenderingInProgress(false)
    } else (error as? CancellationException)?.let {
        PdfLog.d(
            "PSPDF.ContEditModeHand",
            "Completed textblock rendering page " + pageIndex + " by cancellation (rendered " + totalRenderCount.element + "/" + totalUpdatesRequested + ")"
        )
    }
}
