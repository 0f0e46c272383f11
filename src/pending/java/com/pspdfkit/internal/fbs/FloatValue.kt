/*
 * Reads and writes a 4-byte struct holding one float; createFloatValue aligns the builder to 4
 * bytes, writes the float and returns its offset counted from the end of the buffer.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

class FloatValue : Struct() {
    fun wrap(i: Int, bb: ByteBuffer): FloatValue {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val value: Float
        get() {
            return bb.getFloat(bb_pos)
        }

    companion object {
        fun createFloatValue(builder: FlatBufferBuilder, value: Float): Int {
            builder.prep(4, 4)
            builder.putFloat(value)
            return builder.offset()
        }
    }
}
