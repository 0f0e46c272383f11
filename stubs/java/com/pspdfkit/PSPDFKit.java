// Stand-in for the PDF SDK's entry point (com.pspdfkit.PSPDFKit), written from the program's
// callers: the SDK is not served here. Its licence check stays in force: no key is known to be
// valid, so initialize() always refuses, the SDK stays uninitialised and licenses no feature, and
// the program takes its own PDF path (PDFBox, Pdfium).
package com.pspdfkit;

import android.content.Context;
import java.util.EnumSet;

public final class PSPDFKit {
    private PSPDFKit() {}

    /** Thrown when the SDK is used without a valid licence. */
    public static final class InvalidLicenseException extends RuntimeException {
        public InvalidLicenseException(String message) { super(message); }
    }

    public static boolean isInitialized() {
        return false;
    }

    /** Checks [licenseKey]; no key is valid for this stand-in, so it always throws. */
    public static void initialize(Context context, String licenseKey) {
        throw new InvalidLicenseException(licenseKey == null || licenseKey.isEmpty()
                ? "No license key was given" : "The license key is not valid for this application");
    }

    public static void ensureInitialized() {
        if (!isInitialized()) throw new InvalidLicenseException("PSPDFKit is not initialized");
    }

    /** The features that the licence grants: none while the SDK is not initialised. */
    public static EnumSet<LicenseFeature> getLicenseFeatures() {
        return EnumSet.noneOf(LicenseFeature.class);
    }
}
