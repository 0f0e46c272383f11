/*
 * Holds a perimeter measurement configuration, passing the builder's assembled properties on to
 * the shared configuration base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration

class MeasurementPerimeterAnnotationConfigurationImpl internal constructor(
    properties: AnnotationProperties,
) : AbstractAnnotationConfiguration(properties), MeasurementPerimeterAnnotationConfiguration
