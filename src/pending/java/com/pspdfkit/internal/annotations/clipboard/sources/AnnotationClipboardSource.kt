package com.pspdfkit.internal.annotations.clipboard.sources

import android.content.ClipData
import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.StampAnnotation

@StabilityInferred(parameters = 0)
internal open class AnnotationClipboardSource private constructor(annotation: Annotation?) {

    open var annotation: Annotation? = annotation
        set(annotation) {
            field = annotation
        }

    constructor() :
        this(null as Annotation?)

    open fun hasAnnotation(): Boolean {
        return annotation != null
    }

    open fun clearAnnotation() {
        annotation = null
    }

    open fun hasContent(): Boolean {
        return false
    }

    companion object {

        /** Creates [AnnotationClipboardSource] from [ClipData].  */
        fun fromClipData(
            clipData: ClipData,
            oldSources: List<AnnotationClipboardSource>
        ): AnnotationClipboardSource? {
            // Image clips are checked before text, so a clip that declares both MIME types becomes
            // a stamp source. Only the first clip item is read.
            if (clipData.description.hasMimeType("image/*")) {
                // An image clip without a uri yields no source.
                val uri = clipData.getItemAt(0).uri ?: return null
                // Reuse an existing stamp source for the same uri instead of creating a duplicate.
                return oldSources
                    .filter { source -> source is StampClipboardSource }
                    .firstOrNull { source -> (source as StampClipboardSource).uri == uri }
                    ?: return StampClipboardSource(uri)
            } else if (clipData.description.hasMimeType("text/plain")) {
                val text = clipData.getItemAt(0).text
                // Null or empty text yields no source.
                if (TextUtils.isEmpty(text)) {
                    return null
                }
                // Reuse an existing free text source, updating its text, instead of creating a duplicate.
                return oldSources
                    .filter { source -> source is FreeTextClipboardSource }
                    .firstOrNull { source ->
                        (source as FreeTextClipboardSource).setText(text.toString())
                        // The first free text source found is given the new text and returned at
                        // once. Any later free text sources are left untouched.
                        return source
                    }
                    ?: return FreeTextClipboardSource(text.toString())
            }

            // Otherwise we don't support operating with the clipboard data.
            return null
        }

        /**
         * Creates [AnnotationClipboardSource] from provided detached [Annotation]. The method will fail if provided [Annotation] is already attached to a document.
         */
        fun fromAnnotation(annotation: Annotation): AnnotationClipboardSource {
            // Only detached annotations are accepted. An attached one throws
            // IllegalStateException.
            if (annotation.isAttached) {
                throw IllegalStateException("Annotation must be detached from document before it can be added to clipboard!")
            }

            return when (annotation) {
                is FreeTextAnnotation -> {
                    FreeTextClipboardSource(
                        annotation
                    )
                }

                is StampAnnotation -> {
                    StampClipboardSource(annotation)
                }

                else -> {
                    // Other annotation types get the plain base source, whose hasContent is always
                    // false.
                    AnnotationClipboardSource(annotation)
                }
            }
        }
    }
}
