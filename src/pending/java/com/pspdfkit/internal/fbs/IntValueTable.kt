/*
 * Stores one string field in a one-slot table. The getter returns it as a String, and the writer
 * takes the offset of a string the caller created beforehand. Use assign to bind an instance to a
 * table position for reading, and createIntValueTable to write the table.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table
import java.nio.ByteBuffer

internal class IntValueTable : Table() {
    fun assign(_i: Int, _bb: ByteBuffer): IntValueTable {
        init(_i, _bb)
        return this
    }

    /**
     * __reset stores the position and buffer, and it must run before value is read.
     */
    fun init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    /**
     * null when the slot is absent.
     */
    val value: String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }

    companion object {
        fun addValue(builder: FlatBufferBuilder, value: Int) {
            builder.addOffset(0, value, 0)
        }

        fun endIntValueTable(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createIntValueTable(
            builder: FlatBufferBuilder,
            valueOffset: Int
        ): Int {
            builder.startTable(1)
            addValue(builder, valueOffset)
            return endIntValueTable(builder)
        }
    }
}
