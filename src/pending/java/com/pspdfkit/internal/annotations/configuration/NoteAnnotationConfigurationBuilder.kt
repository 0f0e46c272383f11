/*
 * Builds note annotation configurations for the note tool, supporting only color and note icon.
 * build() validates the collected properties and then wraps them in a note configuration, and
 * unlike the measurement builders it adds no default values.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class NoteAnnotationConfigurationBuilder(context: Context) :
    AbstractAnnotationConfigurationBuilder<NoteAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.NOTE,
        AnnotationProperty.COLOR,
        AnnotationProperty.NOTE_ICON,
    ),
    NoteAnnotationConfiguration.Builder {

    override fun build(): NoteAnnotationConfiguration {
        validate()
        return NoteAnnotationConfigurationImpl(properties)
    }
}
