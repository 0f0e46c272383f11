/*
 * Builds redaction annotation configurations. The base builder is set up for the REDACTION tool
 * with color, fill, outline, overlay text, repeat overlay and note properties, and build then
 * validates and wraps the collected properties.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
internal class RedactionAnnotationConfigurationBuilder internal constructor(
  context: Context
) : AbstractAnnotationConfigurationBuilder<RedactionAnnotationConfiguration.Builder>(
  context,
  AnnotationTool.REDACTION,
  AnnotationProperty.COLOR,
  AnnotationProperty.FILL_COLOR,
  AnnotationProperty.OUTLINE_COLOR,
  AnnotationProperty.REPEAT_OVERLAY_TEXT,
  AnnotationProperty.OVERLAY_TEXT,
  AnnotationProperty.ANNOTATION_NOTE
),
  RedactionAnnotationConfiguration.Builder {

  override fun build(): RedactionAnnotationConfiguration {
    // validate() runs before the configuration is created, so any check it makes fails here rather
    // than later.
    validate()
    return RedactionAnnotationConfigurationImpl(properties)
  }
}
