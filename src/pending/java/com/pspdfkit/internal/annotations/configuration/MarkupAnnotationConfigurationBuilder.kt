/*
 * Builds markup annotation configurations for a tool the caller passes in, and declares color,
 * note and alpha as the supported properties. Values gather in the inherited properties, and
 * build() checks them before passing them on.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MarkupAnnotationConfigurationBuilder(
    context: Context,
    annotationTool: AnnotationTool,
) : AbstractAnnotationConfigurationBuilder<MarkupAnnotationConfiguration.Builder>(
    context,
    annotationTool,
    AnnotationProperty.COLOR,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA,
),
    MarkupAnnotationConfiguration.Builder {

    /**
     * validate() is called before the configuration is created, so the result always wraps
     * properties that have gone through the check.
     */
    override fun build(): MarkupAnnotationConfiguration {
        validate()
        return MarkupAnnotationConfigurationImpl(properties)
    }
}
