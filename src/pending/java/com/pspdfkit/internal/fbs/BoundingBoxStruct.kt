/*
 * Reads and writes a fixed 16-byte inline record of four floats in a flatbuffer: top at byte 0,
 * left at 4, bottom at 8 and right at 12. Readers bind an instance to a buffer position with
 * assign and then read each float at its fixed offset, while createBoundingBox writes the same
 * layout into a builder.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

internal class BoundingBoxStruct : Struct() {
    fun assign(_i: Int, _bb: ByteBuffer): BoundingBoxStruct {
        init(_i, _bb)
        return this
    }

    /**
     * __reset stores the position and buffer, and it must run before any getter reads.
     */
    fun init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    val top: Float
        get() {
            return bb.getFloat(bb_pos)
        }

    val left: Float
        get() {
            return bb.getFloat(bb_pos + 4)
        }

    val bottom: Float
        get() {
            return bb.getFloat(bb_pos + 8)
        }

    val right: Float
        get() {
            return bb.getFloat(bb_pos + 12)
        }

    companion object {
        fun createBoundingBox(
            builder: FlatBufferBuilder,
            top: Float,
            left: Float,
            bottom: Float,
            right: Float
        ): Int {
            // prep aligns to 4 and reserves the 16 bytes. The builder fills back to front, so
            // right is written first and top last, which puts top at the lowest address where its
            // getter reads.
            builder.prep(4, 16)
            builder.putFloat(right)
            builder.putFloat(bottom)
            builder.putFloat(left)
            builder.putFloat(top)
            return builder.offset()

        }
    }
}
