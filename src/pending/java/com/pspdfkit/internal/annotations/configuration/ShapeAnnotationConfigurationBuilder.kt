/*
 * Builds shape annotation configurations for whichever AnnotationTool the caller passes, listing
 * color, thickness, border style, fill, note and alpha for the base builder.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
internal class ShapeAnnotationConfigurationBuilder internal constructor(
  context: Context,
  annotationTool: AnnotationTool
) : AbstractAnnotationConfigurationBuilder<ShapeAnnotationConfiguration.Builder>(
  context,
  annotationTool,
  AnnotationProperty.COLOR,
  AnnotationProperty.THICKNESS,
  AnnotationProperty.BORDER_STYLE,
  AnnotationProperty.FILL_COLOR,
  AnnotationProperty.ANNOTATION_NOTE,
  AnnotationProperty.ANNOTATION_ALPHA
), ShapeAnnotationConfiguration.Builder {

  /**
   * Calls validate() first, then wraps the builder's properties in a
   * ShapeAnnotationConfigurationImpl. The tool given to the constructor is not kept here; it only
   * goes to the base builder.
   */
  override fun build(): ShapeAnnotationConfiguration {
    validate()
    return ShapeAnnotationConfigurationImpl(properties)
  }
}
