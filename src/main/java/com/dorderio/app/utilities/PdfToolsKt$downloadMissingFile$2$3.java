package com.dorderio.app.utilities;

import com.dorderio.core.util.AlertBuilder;
import com.solrelix.dorderio.R;

/** The alert of downloadMissingFile (through PdfDownloadMissingFunction): the PDF is not on the device yet. */
final class PdfToolsKt$downloadMissingFile$2$3 {
    private PdfToolsKt$downloadMissingFile$2$3() {
    }

    static Object configureAlert(AlertBuilder builder) {
        builder.setMessage(builder.getCtx().getString(R.string.download_missing_pdf_q));
        return kotlin.Unit.INSTANCE;
    }
}
