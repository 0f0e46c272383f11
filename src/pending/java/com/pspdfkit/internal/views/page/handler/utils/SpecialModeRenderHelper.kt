/*
 * Builds drawing objects for annotation mode handlers from each handler's context and
 * configuration, so every caller gets a fresh Paint or FreeTextEditView.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.graphics.Paint
import com.pspdfkit.internal.specialMode.handler.AnnotationModeController
import com.pspdfkit.internal.ui.inspector.ColorInspectorModel
import com.pspdfkit.internal.utilities.ColorUtils2
import com.pspdfkit.internal.views.annotations.FreeTextEditView

object SpecialModeRenderHelper {

    /**
     * Creates configuration paint and applies grayscale configuration if necessary.
     */
    @JvmStatic
    fun createPaint(handler: AnnotationModeController): Paint {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        // The fill colour is read from a new ColorInspectorModel on the handler's context.
        val color = ColorInspectorModel(handler.context).color
        paint.color = color
        paint.isAntiAlias = true
        paint.isDither = true
        val flags = handler.configuration
        // The configuration's grayscale and invert flags become the paint's colour filter.
        paint.setColorFilter(ColorUtils2.createColorFilter(flags.isToGrayscale, flags.isInvertColors))
        return paint
    }

    /**
     * Creates free text edit view renderer for the handler's configuration.
     */
    @JvmStatic
    fun createAnnotationRenderer(handler: AnnotationModeController): FreeTextEditView {
        val flags = handler.configuration
        // The view receives the handler's configuration as is, with null passed as the third
        // argument.
        return FreeTextEditView(handler.context, flags, null)
    }
}
