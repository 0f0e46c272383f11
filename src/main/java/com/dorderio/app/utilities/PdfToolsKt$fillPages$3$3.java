package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;
import com.solrelix.dorderio.R;

/** The alert of fillPages (through PdfFillPagesFunction): the PDF's pages could not be read. */
final class PdfToolsKt$fillPages$3$3 {
    private PdfToolsKt$fillPages$3$3() {
    }

    static Object configureAlert(AlertBuilder builder) {
        builder.setMessage(builder.getCtx().getString(R.string.pdf_pages_unreadable));
        builder.positiveButton(android.R.string.ok, dialog -> kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }
}
