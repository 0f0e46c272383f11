package com.pspdfkit.internal.instant.views.annotations

import android.content.Context
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.RecyclerPool
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.StampColors
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

/**
 * Custom [StampColors] for Instant document.
 * ATM the only difference to regular annotation view manager is that it handles
 * recycling of [InstantStampAnnotationView]
 */
internal class InstantAnnotationViewManager(
    context: Context,
    fragment: InstantPdfFragment,
    configuration: PdfConfiguration
) : StampColors(context, fragment, configuration) {

    /**
     * Instant stamp views live in this pool instead of the default recycling. createAnnotationView
     * takes views from it and recycleView returns them.
     */
    private val annotationViewPool = RecyclerPool<InstantStampAnnotationView>(3)

    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy
    ): AnnotationView<*> {
        // Instant stamp views are built with the document, so creating a view with no loaded
        // document throws IllegalStateException.
        val document = fragment.document ?: error("Annotation view can be created only while document is loaded!")
        // Stamp annotations with a bitmap are handled by Instant stamp views.
        if (annotation.type == AnnotationType.STAMP) {
            // The cast holds because the type is STAMP. Stamps without a bitmap fall through to
            // the default implementation.
            if ((annotation as StampAnnotation).hasBitmap()) {
                // Obtain annotation view.
                val view = annotationViewPool.get {
                    InstantStampAnnotationView(
                        context,
                        configuration,
                        document
                    )
                }
                // Update annotation for this view.
                view.annotation = annotation
                // Add found stamp view to annotation array.
                if (isTrackable(view)) {
                    // Only trackable views are added to annotationViews. recycleView removes them
                    // again.
                    annotationViews.add(view)
                }
                return view
            }
        }
        // All other annotations are handled by default implementation.
        return super.createAnnotationView(annotation, annotationRenderStrategy)
    }

    /**
     * The pool and annotationViews are changed without locking, so this must run on the UI thread.
     */
    @UiThread
    override fun recycleView(annotationView: AnnotationView<*>) {
        if (annotationView is InstantStampAnnotationView) {
            annotationViewPool.release(annotationView)
            // Removing a view that was never tracked leaves the list unchanged.
            annotationViews.remove(annotationView)
        } else {
            super.recycleView(annotationView)
        }
    }

    /**
     * Checks if the passed annotation view can be handled by this recycler.
     */
    override fun canHandleView(annotationView: AnnotationView<*>): Boolean {
        // A view with no annotation can't be matched, so it is never handled here.
        val annotation = annotationView.annotation ?: return false
        // Stamp annotations can only be handled by Instant stamp views.
        if (annotation.type == AnnotationType.STAMP) {
            // A stamp view of any other class is rejected here, even if the default implementation
            // would accept it.
            return annotationView is InstantStampAnnotationView
        }
        // All other annotations are handled by default implementation.
        return super.canHandleView(annotationView)
    }
}
