/*
 * Receives a decoded bitmap, sets it as the push button's bitmap, then tells the delegate's
 * fragment that the widget annotation has changed.
 */
package com.pspdfkit.internal.ui.javascript

import android.graphics.Bitmap
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.PushButtonFormElement
import functions.Consumer

internal class BitmapIconConsumer(
    private val element: PushButtonFormElement,
    private val delegate: PdfFragmentJsPlatformDelegate,
    private val annotation: WidgetAnnotation,
) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
        element.setBitmap(bitmap)
        // Runs after setBitmap, so the change notice covers the annotation with its new bitmap
        // already set.
        delegate.fragment.notifyAnnotationHasChanged(annotation)
    }
}
