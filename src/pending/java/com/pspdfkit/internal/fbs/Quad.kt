/*
 * Reads and writes a 32-byte struct of eight floats, the x and y of four corners in the order
 * top-left, top-right, bottom-left, bottom-right. Each getter reads at bb_pos plus four times the
 * field's position in that order, so topRightY, the fourth field, is at offset 12.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

class Quad : Struct() {
    fun wrap(i: Int, bb: ByteBuffer): Quad {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val topLeftX: Float
        get() {
            return bb.getFloat(bb_pos)
        }

    val topLeftY: Float
        get() {
            return bb.getFloat(bb_pos + 4)
        }

    val topRightX: Float
        get() {
            return bb.getFloat(bb_pos + 8)
        }

    val topRightY: Float
        get() {
            return bb.getFloat(bb_pos + 12)
        }

    val bottomLeftX: Float
        get() {
            return bb.getFloat(bb_pos + 16)
        }

    val bottomLeftY: Float
        get() {
            return bb.getFloat(bb_pos + 20)
        }

    val bottomRightX: Float
        get() {
            return bb.getFloat(bb_pos + 24)
        }

    val bottomRightY: Float
        get() {
            return bb.getFloat(bb_pos + 28)
        }

    companion object {
        fun createQuad(
            builder: FlatBufferBuilder,
            topLeftX: Float,
            topLeftY: Float,
            topRightX: Float,
            topRightY: Float,
            bottomLeftX: Float,
            bottomLeftY: Float,
            bottomRightX: Float,
            bottomRightY: Float
        ): Int {
            // Struct fields are written back to front.
            builder.prep(4, 32)
            // Each putFloat moves the write point down 4 bytes, so bottomRightY, put first, ends
            // at offset 28 and topLeftX, put last, at offset 0, matching the getters; swapping any
            // two puts would swap the values read back.
            builder.putFloat(bottomRightY)
            builder.putFloat(bottomRightX)
            builder.putFloat(bottomLeftY)
            builder.putFloat(bottomLeftX)
            builder.putFloat(topRightY)
            builder.putFloat(topRightX)
            builder.putFloat(topLeftY)
            builder.putFloat(topLeftX)
            return builder.offset()
        }
    }
}
