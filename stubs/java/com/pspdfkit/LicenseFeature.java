// Stand-in for the PDF SDK's licence features (see PSPDFKit.java): the ones the program checks.
package com.pspdfkit;

public enum LicenseFeature {
    ANNOTATION_EDITING,
    PDF_CREATION,
    DOCUMENT_EDITING,
    REDACTION
}
