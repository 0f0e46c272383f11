/*
 * Builds perimeter measurement configurations for the line tool, with the same property set as the
 * distance builder listed in a different order. build() first makes sure a measurement default
 * exists, then validates the properties and passes them to the perimeter configuration.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MeasurementPerimeterAnnotationConfigurationBuilder(context: Context) :
    AbstractAnnotationConfigurationBuilder<MeasurementPerimeterAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR,
    ),
    MeasurementPerimeterAnnotationConfiguration.Builder {

    override fun build(): MeasurementPerimeterAnnotationConfiguration {
        // For example, a builder never given a default ends up holding 20f, while one given 5f
        // keeps 5f. The write comes before validate() so that validation includes it.
        if (properties.get<Float>(AnnotationPropertyKey.MEASUREMENT_DEFAULT) == null) {
            // Use 20 as the default value if not specified.
            properties[AnnotationPropertyKey.MEASUREMENT_DEFAULT] = 20f
        }
        validate()
        return MeasurementPerimeterAnnotationConfigurationImpl(properties)
    }
}
