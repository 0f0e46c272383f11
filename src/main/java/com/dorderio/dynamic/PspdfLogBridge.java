/*
 * Routes PSPDFKit's PdfLog output into PspdfTools.logMessage, passing the priority, tag, message
 * and throwable through unchanged.
 */
package com.dorderio.dynamic;

import com.pspdfkit.utils.PdfLog;

public final class PspdfLogBridge implements PdfLog.Logger {
    public PspdfLogBridge() {}

    /**
     * The int argument is ignored, so this builds the same stateless bridge as the no-argument
     * constructor.
     */
    public PspdfLogBridge(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        PspdfTools.logMessage(priority, tag, message, throwable);
    }


    // Overrides -------------------------------------------------------------------------------------------------------

    @Override
    public boolean isLogged(int priority, String tag) {
        // Defers to the interface's default filter, so that default decides which priorities reach
        // log.
        return PdfLog.Logger.super.isLogged(priority, tag);
    }
}
