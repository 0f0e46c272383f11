// Stand-in for the PDF SDK's page grid (a RecyclerView) that the program's own grid extends.
package com.pspdfkit.internal.views.document.editor;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

public class ThumbnailGridRecyclerView extends RecyclerView {
    public ThumbnailGridRecyclerView(Context context) { super(context); }
    public ThumbnailGridRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ThumbnailGridRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
