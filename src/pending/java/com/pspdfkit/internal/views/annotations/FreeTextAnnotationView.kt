package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.utilities.getTextContentSize
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.utils.Size
import kotlin.math.ceil

/**
 * A view for drawing a FreeTextAnnotation.
 *
 * @param context The context in which this view will work.
 * @param document The document where the annotation will be displayed.
 * @param configuration The configuration used to customize the rendering and functionality of this view.
 * @param annotationConfigurationRegistry The annotation configurations used to customize the rendering and functionality of this view.
 */
internal class FreeTextAnnotationView(
    context: Context,
    document: PdfDocument,
    configuration: PdfConfiguration,
    annotationConfigurationRegistry: AnnotationConfigurationRegistry,
) : BaseAnnotationView(context, document, configuration, annotationConfigurationRegistry) {

    private val freeTextEditView: FreeTextEditView = FreeTextEditView(context, configuration, null)

    /** Holds the edit text bounds, rotated when the annotation is rotated by 90 or 270 degrees. */
    private val rotatedEditTextRect = RectF()

    /** Matrix for rotating the text of the [FreeTextAnnotation]. */
    private val rotationMatrix = Matrix()

    init {
        addView(freeTextEditView)
    }

    override fun updateTransform(pdfToViewTransformation: Matrix, currentZoomScale: Float) {
        // Runs after the base transform, then mirrors this view's page rect into the edit view so
        // both map the page to the same screen area.
        super.updateTransform(pdfToViewTransformation, currentZoomScale)
        // Copy page rect from annotation view to edit text view.
        val pageRect = (layoutParams as OverlayLayoutParams).pageRect
        (freeTextEditView.layoutParams as OverlayLayoutParams).pageRect.screenRect.set(pageRect.screenRect)
        (freeTextEditView.layoutParams as OverlayLayoutParams).pageRect.updatePageRect(pdfToViewTransformation)

        // Update text view transform.
        freeTextEditView.updateTransform(pdfToViewTransformation, currentZoomScale)
    }

    override fun detach() {
        super.detach()
        freeTextEditView.detach()
    }

    override fun layoutEditText() {
        annotation?.let {
            val rotation = it.rotation
            rotatedEditTextRect.set(editTextRect)
            // For quarter turns the rect is rotated about its own center, which swaps its width
            // and height. For example, 100x40 centered at (50, 20) becomes left 30, top -30, right
            // 70, bottom 70.
            if (rotation == 90 || rotation == 270) {
                rotationMatrix.apply {
                    setRotate(rotation.toFloat(), editTextRect.centerX(), editTextRect.centerY())
                    mapRect(rotatedEditTextRect, editTextRect)
                }
            }
            getEditTextView().layout(rotatedEditTextRect.left.toInt(), rotatedEditTextRect.top.toInt(), rotatedEditTextRect.right.toInt(), rotatedEditTextRect.bottom.toInt())
            // The edit view always fills this view's whole bounds, whatever the rotation.
            freeTextEditView.layout(0, 0, width, height)
        }
    }

    override fun attach() {
        super.attach()
        freeTextEditView.attach()
    }

    override fun measureEditText() {
        val behaviour = MeasureSpec.EXACTLY

        // The edit view is measured to exactly this view's measured size.
        val parentWidth = MeasureSpec.makeMeasureSpec(measuredWidth, behaviour)
        val parentHeight = MeasureSpec.makeMeasureSpec(measuredHeight, behaviour)
        freeTextEditView.measure(parentWidth, parentHeight)

        // Measurements for annotation.
        var annotationWidth: Float = editTextRect.width()
        var annotationHeight: Float = editTextRect.height()

        // Check if the annotation is rotated and if so, fix the width and height according to the rotation.
        val rotation = annotation?.rotation
        // The edit text is measured unrotated but laid out with the rotated rect, so width and
        // height are swapped here for quarter turns.
        if (rotation == 90 || rotation == 270) {
            annotationWidth = editTextRect.height()
            annotationHeight = editTextRect.width()
        }

        // Width and height spec for the text view.
        val edittextWidth = MeasureSpec.makeMeasureSpec(ceil(annotationWidth).toInt(), behaviour)
        // Rounding up keeps fractional sizes from cutting off text. For example, 40.2 becomes 41.
        val edittextHeight = MeasureSpec.makeMeasureSpec(ceil(annotationHeight).toInt(), behaviour)
        getEditTextView().measure(edittextWidth, edittextHeight)
    }

    override fun recycle() {
        super.recycle()
        freeTextEditView.recycle()
    }

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        super.setAnnotation(annotation)
        freeTextEditView.setAnnotation(annotation)
    }

    override fun updateEditTextRect(annotation: FreeTextAnnotation) {
        // First, calculate our text content size in pdf coordinates.
        val textContentSize: Size = annotation.getTextContentSize(RectF())

        // Then, resize and position our EditText to match the desired layout.
        val padding = annotation.textInsets
        // Insets are in PDF units and are scaled to view pixels. For example, a left inset of 4 at
        // scale 2.5 gives an offset of 10.
        val offsetX: Float = if (padding.left == 0f) 0.0f else padding.left * pdfToViewScale
        val offsetY: Float = if (padding.top == 0f) 0.0f else padding.top * pdfToViewScale

        // At scale 2, a content size of 80x20 gives a 160x40 rect placed at the inset offsets.
        editTextRect.set(offsetX, offsetY, offsetX + textContentSize.width * pdfToViewScale, offsetY + textContentSize.height * pdfToViewScale)
    }
}
