/*
 * Wraps a single optional string field, the file path, in a flatbuffer table. createFilePathTable
 * opens a one-slot table, stores the offset of a string already written to the builder, closes the
 * table and returns its offset. The getter gives null when the slot is empty.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

internal class FilePathTable : Table() {
    val filePath: String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }

    companion object {
        fun addFilePath(builder: FlatBufferBuilder, filePath: Int) {
            // An offset of 0 equals the default and is left out, so the reader sees it as null.
            builder.addOffset(0, filePath, 0)
        }

        fun endFilePathTable(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createFilePathTable(
            builder: FlatBufferBuilder,
            filePathOffset: Int
        ): Int {
            builder.startTable(1)
            addFilePath(builder, filePathOffset)
            return endFilePathTable(builder)
        }
    }
}
