/*
 * Pairs a vector of references to other tables with a hide flag. Writing runs inside out: build
 * each AnnotationReferenceTable, collect their offsets in an IntArray, turn it into a vector with
 * createAnnotationReferencesVector, then pass that offset to createHideAnnotations. Reading
 * follows each vector entry through an indirection to reach the referenced table.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

internal class HideAnnotationsTable : Table() {
    fun getAnnotationReferences(j: Int): AnnotationReferenceTable? {
        return getAnnotationReferences(AnnotationReferenceTable(), j)
    }

    fun getAnnotationReferences(
        obj: AnnotationReferenceTable,
        j: Int
    ): AnnotationReferenceTable? {
        val o = __offset(4)
        return if (o != 0) {
            // Each entry is a 4-byte relative offset. __indirect turns the slot at the vector
            // start plus j times 4 into the table's absolute position. j must stay below
            // annotationReferencesLength.
            obj.assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }

    val annotationReferencesLength: Int
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __vector_len(o)
            } else {
                0
            }
        }

    val hide: Boolean
        get() {
            val o = __offset(6)
            // The default is true: a missing field reads as true, and only a stored zero byte
            // reads as false.
            return o == 0 || 0.toByte() != bb.get(o + bb_pos)
        }

    companion object {
        fun addAnnotationReferences(builder: FlatBufferBuilder, annotationReferences: Int) {
            builder.addOffset(0, annotationReferences, 0)
        }

        fun createAnnotationReferencesVector(
            builder: FlatBufferBuilder,
            data: IntArray
        ): Int {
            builder.startVector(4, data.size, 4)
            // The builder grows backward, so adding from the last entry keeps data[0] as element
            // 0. An empty array yields an empty vector.
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }

        fun addHide(builder: FlatBufferBuilder, hide: Boolean) {
            // true is the default and is omitted, so only false takes space in the buffer.
            builder.addBoolean(1, hide, true)
        }

        fun endHideAnnotations(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createHideAnnotations(
            builder: FlatBufferBuilder,
            annotationReferencesOffset: Int,
            hide: Boolean
        ): Int {
            builder.startTable(2)
            addAnnotationReferences(builder, annotationReferencesOffset)
            addHide(builder, hide)
            return endHideAnnotations(builder)
        }
    }
}
