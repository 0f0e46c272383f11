/*
 * Android dialog dismiss listener that holds a PdfRedirectActivity and finishes it whenever a
 * dialog it is attached to is dismissed.
 */
package com.dorderio.app;

public final class PdfRedirectDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final PdfRedirectActivity activity;

    public PdfRedirectDismissListener(PdfRedirectActivity pdfRedirectActivity) {
        this.activity = pdfRedirectActivity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        this.activity.finish();
    }
}
