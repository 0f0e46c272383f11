// Stand-in for the PDF SDK's document (com.pspdfkit.document.PdfDocument): the members the
// program calls. No document opens while the SDK is unlicensed (see PdfDocumentLoader).
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.utils.Size;

public interface PdfDocument {
    int getPageCount();

    /** The size of the page at [pageIndex], in points. */
    Size getPageSize(int pageIndex);

    AnnotationProvider getAnnotationProvider();

    boolean wasModified();

    void saveAs(String path, DocumentSaveOptions options);

    Bitmap renderPageToBitmap(Context context, int pageIndex, int width, int height);
}
