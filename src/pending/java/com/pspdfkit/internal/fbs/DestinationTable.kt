/*
 * Serializes a destination record as a flatbuffer table of eight optional fields and reads back
 * two of them, the path string and the page index. Each add helper writes one field into its
 * vtable slot. createDestination runs them between startTable and endTable and returns the table's
 * offset. The path string must already be in the builder, because a string cannot be created while
 * a table is open.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

internal class DestinationTable : Table() {
    /**
     * Slot 0 is read at vtable offset 4. A zero offset means the field was never written, so the
     * getter gives null.
     */
    val relativePath: String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }

    /**
     * An absent field reads as 0, the same default that addPageIndex omits, so page 0 is written
     * and read back as 0.
     */
    val pageIndex: Long
        get() {
            val o = __offset(6)
            return if (o != 0) {
                bb.getLong(o + bb_pos)
            } else {
                0L
            }
        }

    companion object {
        fun addRelativePath(builder: FlatBufferBuilder, relativePath: Int) {
            builder.addOffset(0, relativePath, 0)
        }

        fun addPageIndex(builder: FlatBufferBuilder, pageIndex: Long) {
            builder.addLong(1, pageIndex, 0)
        }

        fun addType(builder: FlatBufferBuilder, type: Short) {
            builder.addShort(2, type, 0)
        }

        fun addLeft(builder: FlatBufferBuilder, left: Float) {
            // A value equal to the default 0.0 is not stored unless the builder forces defaults,
            // and the slot then reads as absent.
            builder.addFloat(3, left, 0.0)
        }

        fun addTop(builder: FlatBufferBuilder, top: Float) {
            builder.addFloat(4, top, 0.0)
        }

        fun addWidth(builder: FlatBufferBuilder, width: Float) {
            builder.addFloat(5, width, 0.0)
        }

        fun addHeight(builder: FlatBufferBuilder, height: Float) {
            builder.addFloat(6, height, 0.0)
        }

        fun addZoom(builder: FlatBufferBuilder, zoom: Float) {
            builder.addFloat(7, zoom, 0.0)
        }

        fun endDestination(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createDestination(
            builder: FlatBufferBuilder,
            relativePathOffset: Int,
            pageIndex: Long,
            type: Short,
            left: Float,
            top: Float,
            width: Float,
            height: Float,
            zoom: Float
        ): Int {
            builder.startTable(8)
            // Fields are added in order of size: the 8-byte long first, then the 4-byte floats and
            // the offset, then the 2-byte short. This keeps the padding between them small.
            addPageIndex(builder, pageIndex)
            addZoom(builder, zoom)
            addHeight(builder, height)
            addWidth(builder,width)
            addTop(builder, top)
            addLeft(builder, left)
            addRelativePath(builder, relativePathOffset)
            addType(builder, type)
            return endDestination(builder)
        }
    }
}
