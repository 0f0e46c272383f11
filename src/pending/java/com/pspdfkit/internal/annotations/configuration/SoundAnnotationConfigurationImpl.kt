/*
 * Gives the sound annotation configuration, whose values come from the AnnotationProperties passed
 * to AbstractAnnotationConfiguration when it is constructed.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

@StabilityInferred(parameters = 1)
internal class SoundAnnotationConfigurationImpl
internal constructor(properties: AnnotationProperties) :
    AbstractAnnotationConfiguration(properties), SoundAnnotationConfiguration
