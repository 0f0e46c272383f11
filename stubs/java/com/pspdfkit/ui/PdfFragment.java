// Stand-in for the PDF SDK's document fragment: a plain fragment; no SDK document is shown while
// the SDK is unlicensed.
package com.pspdfkit.ui;

import androidx.fragment.app.Fragment;

public class PdfFragment extends Fragment {
    private boolean annotationCreationMode;

    /** Turns the annotation tools on (no document is shown by this stand-in). */
    public void enterAnnotationCreationMode() {
        annotationCreationMode = true;
    }

    /** Writes the document's changes to its file: with no document shown there are none. */
    public boolean save() {
        return false;
    }
}
