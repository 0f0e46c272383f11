// Stand-in for the PDF SDK's text view (com.pspdfkit.ui.LocalizedTextView): a plain text view.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class LocalizedTextView extends AppCompatTextView {
    public LocalizedTextView(Context context) { super(context); }
    public LocalizedTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public LocalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
