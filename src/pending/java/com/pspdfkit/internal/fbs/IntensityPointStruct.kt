/*
 * Lays out a 12-byte inline point of three floats, x at byte 0, y at 4 and intensity at 8. It is
 * the element type of DrawingPathTable's point vector. The getters read x and y at fixed offsets
 * from the bound position.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

internal class IntensityPointStruct : Struct() {
    fun assign(_i: Int, _bb: ByteBuffer): IntensityPointStruct {
        init(_i, _bb)
        return this
    }

    fun init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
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
        fun createIntensityPoint(
            builder: FlatBufferBuilder,
            x: Float,
            y: Float,
            intensity: Float
        ): Int {
            // Fields are written last first because the builder fills backward, so x lands at byte
            // 0 where its getter reads.
            builder.prep(4, 12)
            builder.putFloat(intensity)
            builder.putFloat(y)
            builder.putFloat(x)
            return builder.offset()
        }
    }
}
