/*
 * Reads a table's namedAction string and builds such tables with a string offset in field slot 0
 * and a Short type in slot 1. Slot 0 maps to vtable offset 4, which the namedAction getter reads.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

class NamedActionRef : Table() {
    val namedAction: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun createNamedActionRef(
            builder: FlatBufferBuilder,
            namedActionOffset: Int,
            namedActionType: Short
        ): Int {
            builder.startTable(2)
            addNamedAction(builder, namedActionOffset)
            addNamedActionType(builder, namedActionType)
            return endNamedAction(builder)
        }

        fun addNamedAction(builder: FlatBufferBuilder, namedAction: Int) {
            builder.addOffset(0, namedAction, 0)
        }

        fun addNamedActionType(builder: FlatBufferBuilder, namedActionType: Short) {
            // A type of 0 equals the default, so the builder leaves it out of the table unless it
            // forces defaults.
            builder.addShort(1, namedActionType, 0)
        }

        fun endNamedAction(builder: FlatBufferBuilder): Int {
            return builder.endTable()
        }
    }
}
