/*
 * Reads and writes a 16-byte struct of four floats stored as left, bottom, right and top at
 * offsets 0, 4, 8 and 12.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

class Rect2 : Struct() {
    fun wrap(i: Int, bb: ByteBuffer): Rect2 {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val left: Float
        get() {
            return bb.getFloat(bb_pos)
        }

    val bottom: Float
        get() {
            return bb.getFloat(bb_pos + 4)
        }

    val right: Float
        get() {
            return bb.getFloat(bb_pos + 8)
        }

    val top: Float
        get() {
            return bb.getFloat(bb_pos + 12)
        }

    companion object {
        /**
         * Arguments follow the stored order left, bottom, right, top, so bottom comes second; a
         * rect spanning x from 0 to 10 and y from 0 to 5 is createRect(builder, 0f, 0f, 10f, 5f).
         */
        fun createRect(builder: FlatBufferBuilder, left: Float, bottom: Float, right: Float, top: Float): Int {
            // Struct fields are written back to front.
            builder.prep(4, 16)
            builder.putFloat(top)
            builder.putFloat(right)
            builder.putFloat(bottom)
            builder.putFloat(left)
            return builder.offset()
        }
    }
}
