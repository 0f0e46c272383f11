/*
 * Reads an annotation table in place from a little-endian FlatBuffers buffer:
 * getRootAsAnnotationRecord locates the root table, and each accessor looks up its field in the
 * vtable and reads at bb_pos plus that offset. An absent field gives null, false or a length of
 * zero. The items vector holds child AnnotationRecord tables, so records nest as a tree.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AnnotationRecord : Table() {
    fun wrap(i: Int, bb: ByteBuffer): AnnotationRecord {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val name: String?
        get() {
            val o = __offset(6)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }

    val node: FlatColor?
        get() {
            return getNode(FlatColor())
        }

    fun getNode(obj: FlatColor): FlatColor? {
        val o = __offset(10)
        // Inline struct, read directly from the table.
        return if (o != 0) {
            obj.wrap(o + bb_pos, bb)
        } else {
            null
        }
    }

    /**
     * Booleans are one byte, any nonzero byte reads as true, and an absent field reads as false,
     * as with isLocked and isPrintable.
     */
    val isHidden: Boolean
        get() {
            val o = __offset(12)
            return o != 0 && bb.get(o + bb_pos) != 0.toByte()
        }

    val style: Action2?
        get() {
            return getStyle(Action2())
        }

    fun getStyle(obj: Action2): Action2? {
        val o = __offset(16)
        return if (o != 0) {
            obj.wrap(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }

    val isLocked: Boolean
        get() {
            val o = __offset(14)
            return o != 0 && bb.get(o + bb_pos) != 0.toByte()
        }

    val isPrintable: Boolean
        get() {
            val o = __offset(18)
            return o != 0 && bb.get(o + bb_pos) != 0.toByte()
        }

    fun getItem(j: Int): AnnotationRecord? {
        return getItem(AnnotationRecord(), j)
    }

    /**
     * Each vector element is a 4-byte offset to a child table, so element j sits at the vector
     * start plus j times 4; j is not checked here, so callers must keep it below itemsLength.
     */
    fun getItem(obj: AnnotationRecord, j: Int): AnnotationRecord? {
        val o = __offset(8)
        return if (o != 0) {
            obj.wrap(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }

    val itemsLength: Int
        get() {
            val o = __offset(8)
            return if (o != 0) __vector_len(o) else 0
        }

    companion object {
        fun getRootAsAnnotationRecord(bb: ByteBuffer): AnnotationRecord {
            return getRootAsAnnotationRecord(bb, AnnotationRecord())
        }

        /**
         * Sets the caller's buffer to little-endian as a side effect; the stored root offset is
         * relative to the current position, so the position is added back to get an absolute
         * index.
         */
        fun getRootAsAnnotationRecord(bb: ByteBuffer, obj: AnnotationRecord): AnnotationRecord {
            // The root table offset is stored at the buffer's current position.
            bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.wrap(bb.getInt(bb.position()) + bb.position(), bb)
        }
    }
}
