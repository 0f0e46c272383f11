/*
 * Converts reset-form and submit-form actions to and from their FlatBuffer tables. Both
 * serializers write each field name as a string, wrap it in an annotation reference table whose
 * numeric values are all 0, collect those offsets into a field-names vector, and then create the
 * action table and return its offset. The readers walk that vector again and keep only the field
 * names that are present. Submit flags become a bit mask through FLAG_VALUES, and they are read
 * back through the same map, so both directions use the same bits.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.annotations.actions.SubmitFormAction
import com.pspdfkit.internal.fbs.AnnotationReferenceTable
import com.pspdfkit.internal.fbs.ResetFormActionTable
import com.pspdfkit.internal.fbs.SubmitFormActionTable
import com.pspdfkit.internal.utilities.StringUtilities
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import java.util.EnumSet

// Serialization helpers for form actions.

/** Maps all possible submit form flags to their corresponding FDF bit values. */
private val FLAG_VALUES: Map<SubmitFormAction.SubmitFormActionFlag, ULong> = mapOf(
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_EXCLUDE to 1uL,
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_NO_VALUE_FIELDS to 2uL,
    SubmitFormAction.SubmitFormActionFlag.EXPORT_FORMAT to 4uL,
    SubmitFormAction.SubmitFormActionFlag.GET_METHOD to 8uL,
    SubmitFormAction.SubmitFormActionFlag.SUBMIT_COORDINATES to 16uL,
    SubmitFormAction.SubmitFormActionFlag.XFDF to 32uL,
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_APPEND_SAVES to 64uL,
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_ANNOTATIONS to 128uL,
    SubmitFormAction.SubmitFormActionFlag.SUBMIT_PDF to 256uL,
    SubmitFormAction.SubmitFormActionFlag.CANONICAL_FORMAT to (1uL shl 9),
    SubmitFormAction.SubmitFormActionFlag.EXCLUDE_NON_USER_ANNOTATIONS to (1uL shl 10),
    SubmitFormAction.SubmitFormActionFlag.EMBED_FORM to (1uL shl 13))

/**
 * The strings and reference tables must all be created before createFieldNamesVector, because a
 * FlatBufferBuilder cannot start a new object while it is building a vector or a table; the
 * exclude setting is stored as bit 1 of the flags.
 */
internal fun serializeResetFormAction(builder: FlatBufferBuilder, action: ResetFormAction): Int {
  // Serialize fields.
  val fieldNameOffsets = IntArray(action.fieldNames.size)

  for ((index, fieldName) in action.fieldNames.withIndex()) {
    val fieldNameString = builder.createString(fieldName)
    // Only the field name matters here, so the object number, generation number and last argument
    // are all 0.
    fieldNameOffsets[index] = AnnotationReferenceTable.createAnnotationReference(
        builder, fieldNameString, 0, 0, 0
    )
  }

  // Build the field names vector.
  val fieldNamesOffset = ResetFormActionTable.createFieldNamesVector(builder, fieldNameOffsets)

  // Build reset form action table.
  return ResetFormActionTable.createResetFormAction(
      builder, fieldNamesOffset, if (action.shouldExcludeFormFields()) 1 else 0
  )
}

/**
 * Only bit 1 of the stored flags is read, as the exclude setting, so flags 3 give true and flags 2
 * give false.
 */
internal fun toResetFormAction(resetFormAction: ResetFormActionTable, subActions: List<Action>?): Action {
  val fieldNames = resetFormAction.fieldNamesLength.let { length ->
    mutableListOf<String>().apply {
      for (j in 0 until length) {
        // Entries that are null or have no field name are skipped, so the list can be shorter than
        // fieldNamesLength.
        resetFormAction.getFieldNames(j)?.fieldName?.let { add(it) }
      }
    }
  }

  return ResetFormAction(
      fieldNames, resetFormAction.flags and 1u != 0u, subActions)
}

/**
 * Follows the same steps as serializeResetFormAction, and also stores the URI and the packed flag
 * mask.
 */
internal fun serializeSubmitFormAction(builder: FlatBufferBuilder, action: SubmitFormAction): Int {
  // Serialize fields.
  val fieldNameOffsets = IntArray(action.fieldNames.size)

  for ((index, fieldName) in action.fieldNames.withIndex()) {
    val fieldNameString = builder.createString(fieldName)
    fieldNameOffsets[index] = AnnotationReferenceTable.createAnnotationReference(
        builder, fieldNameString, 0, 0, 0
    )
  }

  // Build the field names vector.
  val urlOffset = builder.createString(action.uri)
  // The URI string and the field-names vector are both finished before createSubmitFormAction
  // begins the table.
  val fieldNamesOffset = SubmitFormActionTable.createFieldNamesVector(builder, fieldNameOffsets)
  val submitFormAction = SubmitFormActionTable.createSubmitFormAction(
      builder, urlOffset, fieldNamesOffset, packFlags(action.flags)
  )

  return submitFormAction
}

internal fun toSubmitFormAction(
    submitFormAction: SubmitFormActionTable,
    subActions: List<Action>?
): Action {
  val fieldNames = submitFormAction.fieldNamesLength.let { length ->
    mutableListOf<String>().apply {
      for (j in 0 until length) {
        submitFormAction.getFieldNames(j)?.fieldName?.let { add(it) }
      }
    }
  }

  // The URI and flags are decoded here, and the field names come from the same skip-missing loop
  // used for reset actions.
  return SubmitFormAction(StringUtilities.asString(submitFormAction.uri), fieldNames,
      unpackFlags(submitFormAction.flags), subActions)
}


/**
 * Pack action submit form flags to the corresponding FDF flag value.
 */
private fun packFlags(flags: EnumSet<SubmitFormAction.SubmitFormActionFlag>): Long {
  // An empty set returns 0 at once; the loop below would give the same result.
  if (flags.isEmpty()) return 0

  var result = 0uL

  for (flag in flags) {
    // A flag with no entry in FLAG_VALUES adds 0 and is dropped; for example {GET_METHOD, XFDF}
    // gives 8 or 32 = 40.
    result = result or (FLAG_VALUES[flag] ?: 0uL)
  }

  // The highest mapped bit is 1 shl 13, so the converted Long is always non-negative.
  return result.toLong()
}

/**
 * Unpack action submit form flags from the FDF flags value.
 *
 * @param flags the FDF flags value
 * @return The corresponding submit form flags.
 */
internal fun unpackFlags(flags: Long): EnumSet<SubmitFormAction.SubmitFormActionFlag> {
  val result = EnumSet.noneOf(SubmitFormAction.SubmitFormActionFlag::class.java)

  for ((key, value) in FLAG_VALUES) {
    // Set bits that have no entry in the map, such as bits 11 and 12, are ignored; for example 40
    // gives {GET_METHOD, XFDF}.
    if ((value.toLong() and flags) != 0L) {
      result.add(key)
    }
  }

  return result
}
