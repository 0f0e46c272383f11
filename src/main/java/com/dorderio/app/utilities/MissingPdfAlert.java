package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;

/** The set-up of the alert that downloadMissingFile shows (through PdfDownloadMissingFunction) when the file is gone from its server: an OK button. */
final class MissingPdfAlert {
    private MissingPdfAlert() {
    }

    static Object configureAlert(AlertBuilder builder) {
        builder.positiveButton(android.R.string.ok, dialog -> kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }
}
