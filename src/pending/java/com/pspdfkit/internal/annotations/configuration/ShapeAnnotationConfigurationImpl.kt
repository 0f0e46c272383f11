/*
 * Gives the shape annotation configuration, whose values come from the AnnotationProperties passed
 * to AbstractAnnotationConfiguration when it is constructed.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

@StabilityInferred(parameters = 1)
internal class ShapeAnnotationConfigurationImpl
internal constructor(properties: AnnotationProperties) :
    AbstractAnnotationConfiguration(properties), ShapeAnnotationConfiguration
