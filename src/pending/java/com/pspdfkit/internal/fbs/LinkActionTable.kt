/*
 * Serializes a link action as a table of ten optional fields: an open-where byte, a path string, a
 * page index, a short type, five floats for position, size and zoom, and a target-type byte. Only
 * the first three have getters. createLinkAction opens the table, writes every field through its
 * add helper, closes it and returns the table offset. The path string must be created in the
 * builder first.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

internal class LinkActionTable : Table() {
    /**
     * Slot 0 at vtable offset 4. Reads 0 when the field is absent.
     */
    val openWhere: Byte
        get() {
            val o = __offset(4)
            return if (o != 0) {
                bb.get(o + bb_pos)
            } else {
                0
            }
        }

    /**
     * Slot 1 at vtable offset 6. Reads null when the field is absent.
     */
    val relativePath: String?
        get() {
            val o = __offset(6)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }

    /**
     * Slot 2 at vtable offset 8. Reads 0 when the field is absent.
     */
    val pageIndex: Long
        get() {
            val o = __offset(8)
            return if (o != 0) {
                bb.getLong(o + bb_pos)
            } else {
                0L
            }
        }

    companion object {
        /**
         * The slot number maps to the vtable offset the getter reads as 4 plus 2 times the slot,
         * so slot 0 is read at 4 and slot 2 at 8. Writing 0 leaves the field out, and it reads
         * back the same.
         */
        fun addOpenWhere(builder: FlatBufferBuilder, openWhere: Byte) {
            builder.addByte(0, openWhere, 0)
        }

        fun addRelativePath(builder: FlatBufferBuilder, relativePath: Int) {
            builder.addOffset(1, relativePath, 0)
        }

        fun addPageIndex(builder: FlatBufferBuilder, pageIndex: Long) {
            builder.addLong(2, pageIndex, 0)
        }

        fun addType(builder: FlatBufferBuilder, type: Short) {
            builder.addShort(3, type, 0)
        }

        fun addLeft(builder: FlatBufferBuilder, left: Float) {
            builder.addFloat(4, left, 0.0)
        }

        fun addTop(builder: FlatBufferBuilder, top: Float) {
            builder.addFloat(5, top, 0.0)
        }

        fun addWidth(builder: FlatBufferBuilder, width: Float) {
            builder.addFloat(6, width, 0.0)
        }

        fun addHeight(builder: FlatBufferBuilder, height: Float) {
            builder.addFloat(7, height, 0.0)
        }

        fun addZoom(builder: FlatBufferBuilder, zoom: Float) {
            builder.addFloat(8, zoom, 0.0)
        }

        fun addTargetType(builder: FlatBufferBuilder, targetType: Byte) {
            builder.addByte(9, targetType, 0)
        }

        fun endLinkAction(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createLinkAction(
            builder: FlatBufferBuilder,
            openWhere: Byte,
            relativePathOffset: Int,
            pageIndex: Long,
            type: Short,
            left: Float,
            top: Float,
            width: Float,
            height: Float,
            zoom: Float,
            targetType: Byte
        ): Int {
            // Ten vtable slots are reserved, one for each field index from 0 to 9.
            builder.startTable(10)
            // The long goes first, then the floats, the path offset, the short and finally the two
            // bytes, so larger fields stay aligned with little padding.
            addPageIndex(builder, pageIndex)
            addZoom(builder, zoom)
            addHeight(builder, height)
            addWidth(builder,width)
            addTop(builder, top)
            addLeft(builder, left)
            addRelativePath(builder, relativePathOffset)
            addType(builder, type)
            addTargetType(builder, targetType)
            addOpenWhere(builder, openWhere)
            return endLinkAction(builder)
        }
    }
}
