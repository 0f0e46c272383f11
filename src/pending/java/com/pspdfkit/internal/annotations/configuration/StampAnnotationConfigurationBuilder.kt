/*
 * Builds stamp annotation configurations on the note-property builder. It keeps the Context so
 * that build can fill in the default stamp picker items when none were set.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

@StabilityInferred(parameters = 0)
internal class StampAnnotationConfigurationBuilder internal constructor(
    private val context: Context
) : NotePropertyConfigurationBuilder<StampAnnotationConfiguration.Builder>(
  AnnotationProperty.ANNOTATION_NOTE
),
    StampAnnotationConfiguration.Builder {

  override fun build(): StampAnnotationConfiguration {
    // If developer did not provide list of available stamp picker items, we are going to use the
    // default ones.
    if (properties[AnnotationPropertyKey.AVAILABLE_STAMP_PICKER_ITEMS] == null) {
      // The defaults are written into the builder's own properties, so a second build finds the
      // key set and reuses them. An empty list set by the caller is not null, so it is kept.
      properties[AnnotationPropertyKey.AVAILABLE_STAMP_PICKER_ITEMS] = StampPickerItem.getDefaultStampPickerItems(context)
    }
    return StampAnnotationConfigurationImpl(properties)
  }

  override fun setAvailableStampPickerItems(
      stampPickerItems: List<StampPickerItem>
  ): StampAnnotationConfiguration.Builder {
    // Copies into a new ArrayList, so later changes to the caller's list do not change the stored
    // items.
    properties[AnnotationPropertyKey.AVAILABLE_STAMP_PICKER_ITEMS] = ArrayList(stampPickerItems)
    return self()
  }
}
