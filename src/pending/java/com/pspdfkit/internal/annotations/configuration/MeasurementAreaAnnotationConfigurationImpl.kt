/*
 * Holds an area measurement configuration, keeping the properties the builder assembled in the
 * shared base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration

class MeasurementAreaAnnotationConfigurationImpl internal constructor(
    properties: AnnotationProperties,
) : AbstractAnnotationConfiguration(properties), MeasurementAreaAnnotationConfiguration
