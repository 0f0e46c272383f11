package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;

/** The set-up of the alert that fillPages shows (through PdfFillPagesFunction) when a PDF's pages can't be read: an OK button. */
final class UnreadablePdfAlert {
    private UnreadablePdfAlert() {
    }

    static Object configureAlert(AlertBuilder builder) {
        builder.positiveButton(android.R.string.ok, dialog -> kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }
}
