/*
 * Serializes a page rectangle as a seven-field table: page index, a short type, and left, top,
 * width, height and zoom floats. Only the page index has a getter. createPageRect writes all
 * fields between startTable and endTable. The table holds no string or vector, so nothing needs to
 * be built before it.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

internal class PageRectTable : Table() {
    /**
     * Slot 0 at vtable offset 4. Reads 0 when the field is absent.
     */
    val pageIndex: Long
        get() {
            val o = __offset(4)
            return if (o != 0) {
                bb.getLong(o + bb_pos)
            } else {
                0L
            }
        }

    companion object {
        fun addPageIndex(builder: FlatBufferBuilder, pageIndex: Long) {
            builder.addLong(0, pageIndex, 0)
        }

        fun addType(builder: FlatBufferBuilder, type: Short) {
            builder.addShort(1, type, 0)
        }

        fun addLeft(builder: FlatBufferBuilder, left: Float) {
            // With a default of 0.0, a left of 0 is not stored and a reader would see the slot as
            // absent.
            builder.addFloat(2, left, 0.0)
        }

        fun addTop(builder: FlatBufferBuilder, top: Float) {
            builder.addFloat(3, top, 0.0)
        }

        fun addWidth(builder: FlatBufferBuilder, width: Float) {
            builder.addFloat(4, width, 0.0)
        }

        fun addHeight(builder: FlatBufferBuilder, height: Float) {
            builder.addFloat(5, height, 0.0)
        }

        fun addZoom(builder: FlatBufferBuilder, zoom: Float) {
            builder.addFloat(6, zoom, 0.0)
        }

        fun endPageRect(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createPageRect(
            builder: FlatBufferBuilder,
            pageIndex: Long,
            type: Short,
            left: Float,
            top: Float,
            width: Float,
            height: Float,
            zoom: Float
        ): Int {
            // Seven slots, one for each field index from 0 to 6.
            builder.startTable(7)
            // The largest field goes first: the 8-byte page index, then the five 4-byte floats,
            // and the 2-byte type last, which keeps padding low.
            addPageIndex(builder, pageIndex)
            addZoom(builder, zoom)
            addHeight(builder, height)
            addWidth(builder, width)
            addTop(builder, top)
            addLeft(builder, left)
            addType(builder, type)
            return endPageRect(builder)
        }
    }
}
