// Stand-in for the PDF SDK's image document helpers: the error report that its consumers call.
package com.pspdfkit.document;

import com.pspdfkit.utils.PdfLog;

public final class ImageDocumentUtils {
    private ImageDocumentUtils() {}

    /** Reports a failure of an image document's work through the SDK's log. */
    public static void onError(Throwable error) {
        PdfLog.e("PSPDFKit.ImageDocument", "Image document operation failed: %s", error);
    }
}
