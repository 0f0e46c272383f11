/*
 * Holds a distance measurement configuration by giving the builder's assembled properties to the
 * shared configuration base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration

class MeasurementDistanceAnnotationConfigurationImpl internal constructor(
    properties: AnnotationProperties,
) : AbstractAnnotationConfiguration(properties), MeasurementDistanceAnnotationConfiguration
