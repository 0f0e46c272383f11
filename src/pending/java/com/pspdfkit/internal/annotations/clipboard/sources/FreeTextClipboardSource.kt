package com.pspdfkit.internal.annotations.clipboard.sources

import android.graphics.RectF
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.ClipboardUtils
import java.util.Objects

@StabilityInferred(parameters = 1)
internal class FreeTextClipboardSource : AnnotationClipboardSource {

  /**
   * Create a new [FreeTextClipboardSource].
   *
   * @param text The text to be set as the starting clip text.
   */
  constructor(text: String) : super() {
    // Create the free text annotation.
    this.annotation = createFreeTextAnnotation(text)
  }

  /**
   * Create a new [FreeTextClipboardSource].
   *
   * @param annotation The free text annotation to be set as the starting clip data.
   */
  constructor(annotation: FreeTextAnnotation) : super() {
    this.annotation = annotation
  }

  /**
   * If a free text annotation is held, its text is updated in place. Otherwise a new default
   * annotation is created with the text.
   */
  fun setText(text: String) {
    val currentAnnotation = annotation
    if (currentAnnotation is FreeTextAnnotation) {
      currentAnnotation.contents = text
    } else {
      this.annotation = createFreeTextAnnotation(text)
    }
  }

  private fun createFreeTextAnnotation(text: String): FreeTextAnnotation {
    // New annotations use a fixed 100 by 100 rect at the origin and a text size of 12.
    val rect = RectF(0.0f, 0.0f, 100.0f, 100.0f)
    val freeTextAnnotation = FreeTextAnnotation(0, rect, text)
    freeTextAnnotation.textSize = 12.0f
    return freeTextAnnotation
  }

  override fun hasContent(): Boolean {
    val freeTextAnnotation =
      if (annotation is FreeTextAnnotation) annotation as FreeTextAnnotation? else null
    // Content exists only when a free text annotation is held and copying its text to the
    // clipboard returns true. This check performs the copy as a side effect.
    return freeTextAnnotation != null &&
      ClipboardUtils.copyTextToClipboard(
        freeTextAnnotation.contents,
        freeTextAnnotation.name
      )
  }

  /**
   * Equality and hash both use only the annotation text, so two sources with the same text are
   * equal and hash alike. A null text is hashed through the placeholder 0.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is FreeTextClipboardSource) {
      return false
    }

    val thisAnnotationText = annotation?.contents
    val otherAnnotationText = (other as FreeTextClipboardSource).annotation?.contents
    return thisAnnotationText == otherAnnotationText
  }

  override fun hashCode(): Int = Objects.hash(annotation?.contents ?: 0)
}
