// Stand-in for the PDF SDK's outline view (com.pspdfkit.ui.PdfOutlineView): a plain frame that
// shows nothing, as no SDK document is ever open here.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PdfOutlineView extends FrameLayout {
    public PdfOutlineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
