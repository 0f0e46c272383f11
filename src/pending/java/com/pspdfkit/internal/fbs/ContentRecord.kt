/*
 * Reads a content table holding an Int count, a label string and a nested AnnotationReferenceTable
 * reached through an offset; absent fields give 0 or null.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.Table

class ContentRecord : Table() {
    val count: Int
        get() {
            val o = __offset(4)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    val label: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val nestedRecord: AnnotationReferenceTable?
        get() {
            return getNestedRecord(AnnotationReferenceTable())
        }

    /**
     * Passing a reused obj avoids the new reader that nestedRecord allocates on every call.
     */
    fun getNestedRecord(obj: AnnotationReferenceTable): AnnotationReferenceTable? {
        val o = __offset(6)
        return if (o != 0) {
            obj.wrap(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }

    companion object
}
