/*
 * Reads and writes an 8-byte struct: an Int precision at offset 0, a Short precisionType at offset
 * 4, and two padding bytes at offsets 6 and 7. The padding rounds the 6 bytes of data up to 8, a
 * multiple of the struct's 4-byte alignment, so the writer's layout matches what the getters read.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

class Precision : Struct() {
    fun wrap(i: Int, bb: ByteBuffer): Precision {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val precision: Int
        get() {
            return bb.getInt(bb_pos)
        }

    val precisionType: Short
        get() {
            return bb.getShort(bb_pos + 4)
        }

    companion object {
        fun createPrecision(builder: FlatBufferBuilder, precision: Int, precisionType: Short): Int {
            // Struct fields are written back to front, with two bytes of trailing padding.
            builder.prep(4, 8)
            builder.pad(2)
            builder.putShort(precisionType)
            builder.putInt(precision)
            return builder.offset()
        }
    }
}
