package com.dorderio.app.utilities;

import android.os.Bundle;
import com.dorderio.core.activity.ToolbarActivity;

/**
 * The step of handleRawPdf that its Java lambda (PdfRawHandlerFunction) calls once the PDF is on the
 * device with its pages: the raw PDF export sheet opens for the project (given as JSON).
 */
final class RawPdfExportOpener {
    private RawPdfExportOpener() {
    }

    static Object handleResult(ToolbarActivity activity, String projectJson) {
        Bundle arguments = new Bundle();
        arguments.putString("argProject", projectJson);
        ExportRawPdf sheet = new ExportRawPdf();
        sheet.setArguments(arguments);
        activity.showDialog(sheet, false);
        return kotlin.Unit.INSTANCE;
    }
}
