/*
 * Holds a markup annotation configuration by passing the builder's collected properties to the
 * shared base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration

class MarkupAnnotationConfigurationImpl internal constructor(
    properties: AnnotationProperties,
) : AbstractAnnotationConfiguration(properties), MarkupAnnotationConfiguration
