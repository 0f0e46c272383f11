/*
 * Converts a HideAction to and from a HideAnnotationsTable. Serialization reads the action's
 * annotation references through ActionAccessors and writes each one as a reference table holding
 * an optional field name, the object number and the generation number. Those offsets go into a
 * vector, and the table is built from that vector plus the hide boolean. Reading reverses these
 * steps, skips null entries, and builds the action through ActionAccessors.createHideAction.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.annotations.actions.AnnotationReference
import com.pspdfkit.internal.fbs.AnnotationReferenceTable
import com.pspdfkit.internal.fbs.HideAnnotationsTable
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder

// Serialization helpers for hide actions.

internal fun serializeHideAction(builder: FlatBufferBuilder, action: HideAction): Int {
  // Serialize annotation references.
  val annotationReferences = ActionAccessors.getAnnotationReferences(action)
  val annotationReferenceOffsets = IntArray(annotationReferences.size)

  for ((index, annotationReference) in annotationReferences.withIndex()) {
    val fieldName = annotationReference.fieldName
    // A null field name is passed as string offset 0, so no name string is written for that
    // reference.
    val fieldNameOffset = if (fieldName != null) {
      builder.createString(fieldName)
    } else 0

    // The last argument is always 0; only the name and the two numbers carry data.
    annotationReferenceOffsets[index] = AnnotationReferenceTable.createAnnotationReference(
        builder, fieldNameOffset,
        annotationReference.objectNumber, annotationReference.generationNumber, 0
    )
  }

  // Build the annotation reference vector.
  val annotationReferencesOffset = HideAnnotationsTable.createAnnotationReferenceVector(
      builder, annotationReferenceOffsets
  )

  // Build hide annotations action table.
  val shouldHide = action.shouldHide()
  val hideAnnotationsActionOffset = HideAnnotationsTable.createHideAnnotations(
      builder, annotationReferencesOffset, shouldHide
  )

  return hideAnnotationsActionOffset
}

internal fun toHideAction(action: HideAnnotationsTable, subActions: List<Action>?): HideAction {
  // Deserialize annotation references.
  val annotationReferences =
      mutableListOf<AnnotationReference>().apply {
        // Null entries are skipped, so the result can hold fewer references than
        // annotationReferencesLength.
        for (j in 0 until action.annotationReferencesLength) {
          action.getAnnotationReference(j)
              ?.let { add(toAnnotationReference(it)) }
        }
      }


  return ActionAccessors.createHideAction(
      annotationReferences,
      action.hide,
      subActions)
}

/**
 * Copies only the field name, object number and generation number.
 */
private fun toAnnotationReference(annotationReference: AnnotationReferenceTable): AnnotationReference = AnnotationReference(
    annotationReference.fieldName,
    annotationReference.objectNumber,
    annotationReference.generationNumber
)
