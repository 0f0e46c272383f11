/*
 * Defines the note annotation configuration as an AbstractAnnotationConfiguration built from the
 * AnnotationProperties handed to its constructor.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration

@StabilityInferred(parameters = 1)
internal class NoteAnnotationConfigurationImpl
internal constructor(properties: AnnotationProperties) :
    AbstractAnnotationConfiguration(properties), NoteAnnotationConfiguration
