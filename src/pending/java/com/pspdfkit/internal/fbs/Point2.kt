/*
 * Reads and writes an 8-byte struct of two floats, with x at offset 0 and y at offset 4.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

class Point2 : Struct() {
    fun wrap(i: Int, bb: ByteBuffer): Point2 {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val x: Float
        get() {
            return bb.getFloat(bb_pos)
        }

    val y: Float
        get() {
            return bb.getFloat(bb_pos + 4)
        }

    companion object {
        fun createPoint(builder: FlatBufferBuilder, x: Float, y: Float): Int {
            builder.prep(4, 8)
            // The builder grows downward, so y goes in first and x, put last, lands at the lower
            // address that the x getter reads as offset 0.
            builder.putFloat(y)
            builder.putFloat(x)
            return builder.offset()
        }
    }
}
