/*
 * Builds sound annotation configurations on the note-property builder with only the note property.
 * Two extra setters write the recording sample rate and time limit into the properties, and build
 * wraps those properties.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.annotation.IntRange
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

@StabilityInferred(parameters = 1)
internal class SoundAnnotationConfigurationBuilder internal constructor() :
    NotePropertyConfigurationBuilder<SoundAnnotationConfiguration.Builder>(
        AnnotationProperty.ANNOTATION_NOTE
    ),
    SoundAnnotationConfiguration.Builder {

  /**
   * Builds directly from the current properties, with no validate() call on this path.
   */
  override fun build(): SoundAnnotationConfiguration {
    return SoundAnnotationConfigurationImpl(properties)
  }

  override fun setAudioRecordingSampleRate(
      @IntRange(from = 8000L) sampleRate: Int
  ): SoundAnnotationConfiguration.Builder {
    // Stored as given: @IntRange(from = 8000) is only an annotation, so this line takes a value
    // such as 4000 without a check.
    properties[AnnotationPropertyKey.AUDIO_RECORDING_SAMPLE_RATE] = sampleRate
    return this
  }

  override fun setAudioRecordingTimeLimit(
      @IntRange(from = 1L)
      recordingTimeLimitMs: Int
  ): SoundAnnotationConfiguration.Builder {
    // The limit is in milliseconds, so 30000 means thirty seconds; each setter returns this for
    // chaining.
    properties[AnnotationPropertyKey.AUDIO_RECORDING_TIME_LIMIT] = recordingTimeLimitMs
    return this
  }
}
