/*
 * Stores one 8-byte inline integer, written as a signed Long and read back as its unsigned bit
 * pattern.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Struct
import java.nio.ByteBuffer

internal class TimestampStruct : Struct() {
    fun assign(_i: Int, _bb: ByteBuffer): TimestampStruct {
        init(_i, _bb)
        return this
    }

    fun init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    val unixtime: ULong
        get() {
            // The conversion keeps all 64 bits, so a stored -1L reads as 18446744073709551615.
            return bb.getLong(bb_pos).toULong()
        }

    companion object {
        fun createTimestamp(
            builder: FlatBufferBuilder,
            unixtime: Long
        ): Int {
            // Aligns to 8 so the long sits on an 8-byte boundary before it is written.
            builder.prep(8, 8)
            builder.putLong(unixtime)
            return builder.offset()
        }
    }
}
