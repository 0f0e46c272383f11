// Stand-in for the PDF SDK's document fragment: a plain fragment; no SDK document is shown while
// the SDK is unlicensed.
package com.pspdfkit.ui;

import androidx.fragment.app.Fragment;

public class PdfFragment extends Fragment {
}
