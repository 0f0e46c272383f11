// Stand-in for the PDF SDK's document loader: the licence check stays in force. The SDK is
// never licensed here (see PSPDFKit.java), so opening a document always fails with the SDK's
// licence error and the program keeps to its own PDF tools.
package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;
import com.pspdfkit.PSPDFKit;

public final class PdfDocumentLoader {
    private PdfDocumentLoader() {}

    public static PdfDocument openDocument(Context context, Uri uri, String password) {
        PSPDFKit.ensureInitialized();
        throw new PSPDFKit.InvalidLicenseException("No document can be opened without a license");
    }

    /** Hands the document that the SDK opened on as the public document type. */
    static PdfDocument mapDocument(com.pspdfkit.internal.model.InternalPdfDocument document) {
        return document;
    }
}
