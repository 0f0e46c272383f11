package com.pspdfkit.internal.views.utils

import android.content.Context
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.utilities.DisplayUtils
import com.pspdfkit.internal.views.page.helpers.ViewAnnotationTypes
import java.util.EnumSet
import kotlin.math.min

/**
 * Various view utils.
 */
internal open class ViewUtils {

    /**
     * Returns the view annotation types, plus widgets when the configuration supports them.
     */
    open fun getSupportedAnnotationTypes(context: Context, configuration: PdfConfiguration): EnumSet<AnnotationType> {
        // Copying keeps the WIDGET addition below from changing the shared set in
        // ViewAnnotationTypes.
        val editableTypes = EnumSet.copyOf(ViewAnnotationTypes.annotationTypes)
        if (
            PdfFeatureRegistry.getInstance().supportsWidgets(configuration)) {
            editableTypes.add(AnnotationType.WIDGET)
        }
        return editableTypes
    }

    /**
     * Gets the cache size to use.
     *
     * @return Half of the available memory, capped at 512 MiB.
     */
    open fun getCacheSize(): Int {
        // 512 MiB is 536,870,912, which still fits in an Int. With 600 MiB available this gives
        // 300 MiB; with 2 GiB it stays at 512 MiB.
        return min((512 * 1024 * 1024).toDouble(), (DisplayUtils.getAvailableMemory() / 2).toDouble()).toInt()
    }

    companion object
}
