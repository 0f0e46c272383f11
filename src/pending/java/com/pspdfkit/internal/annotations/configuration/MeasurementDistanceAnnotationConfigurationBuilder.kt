/*
 * Builds distance measurement configurations for the line tool. Unlike the area builder, it offers
 * line ends and their fill color in place of a fill color. build() supplies a fallback measurement
 * default, then validates the properties and wraps them.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MeasurementDistanceAnnotationConfigurationBuilder(context: Context) :
    AbstractAnnotationConfigurationBuilder<MeasurementDistanceAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR,
    ),
    MeasurementDistanceAnnotationConfiguration.Builder {

    override fun build(): MeasurementDistanceAnnotationConfiguration {
        // A caller-set value, including zero, is left alone because only null triggers the write.
        // Writing before validate() means the check covers the fallback too.
        if (properties.get<Float>(AnnotationPropertyKey.MEASUREMENT_DEFAULT) == null) {
            // Use 20 as the default value if not specified.
            properties[AnnotationPropertyKey.MEASUREMENT_DEFAULT] = 20f
        }
        validate()
        return MeasurementDistanceAnnotationConfigurationImpl(properties)
    }
}
