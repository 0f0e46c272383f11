/*
 * Reads and writes a 12-byte struct: Shorts unitFrom and unitTo at offsets 0 and 2, then Floats
 * from and to at offsets 4 and 8.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

class UnitConversion : Struct() {
    fun wrap(i: Int, bb: ByteBuffer): UnitConversion {
        init(i, bb)
        return this
    }

    fun init(i: Int, bb: ByteBuffer) {
        __reset(i, bb)
    }

    val unitFrom: Short
        get() {
            return bb.getShort(bb_pos)
        }

    val unitTo: Short
        get() {
            return bb.getShort(bb_pos + 2)
        }

    val from: Float
        get() {
            return bb.getFloat(bb_pos + 4)
        }

    val to: Float
        get() {
            return bb.getFloat(bb_pos + 8)
        }

    companion object {
        fun createUnitConversion(
            builder: FlatBufferBuilder,
            unitFrom: Short,
            unitTo: Short,
            from: Float,
            to: Float
        ): Int {
            // Struct fields are written back to front.
            builder.prep(4, 12)
            builder.putFloat(to)
            builder.putFloat(from)
            // The two Shorts fill exactly one 4-byte slot, so the floats above them stay 4-byte
            // aligned with no padding, and unitFrom, put last, lands at offset 0 where its getter
            // reads it.
            builder.putShort(unitTo)
            builder.putShort(unitFrom)
            return builder.offset()
        }
    }
}
