/*
 * Builds area measurement configurations tied to the line tool. It supports color, thickness,
 * alpha, scale, precision, border style and fill color. build() fills in a missing measurement
 * default, validates the collected properties and hands them to the area configuration.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MeasurementAreaAnnotationConfigurationBuilder(context: Context) :
    AbstractAnnotationConfigurationBuilder<MeasurementAreaAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.FILL_COLOR,
    ),
    MeasurementAreaAnnotationConfiguration.Builder {

    override fun build(): MeasurementAreaAnnotationConfiguration {
        // A value the caller set is kept, and only an absent key gets the fallback. The fallback
        // is written before validate() so that the check sees it.
        if (properties.get<Float>(AnnotationPropertyKey.MEASUREMENT_DEFAULT) == null) {
            // Use 20 as the default value if not specified.
            properties[AnnotationPropertyKey.MEASUREMENT_DEFAULT] = 20f
        }
        validate()
        return MeasurementAreaAnnotationConfigurationImpl(properties)
    }
}
