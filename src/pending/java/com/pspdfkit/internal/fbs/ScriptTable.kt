/*
 * Keeps one string, the script text, in a one-slot table. createScriptTable takes the offset of a
 * string the caller wrote into the builder beforehand, stores it in slot 0 and returns the table
 * offset. The getter reads the string back through vtable offset 4, or returns null if it is
 * absent.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table

internal class ScriptTable : Table() {
    val script: String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }

    companion object {
        fun addScript(builder: FlatBufferBuilder, script: Int) {
            builder.addOffset(0, script, 0)
        }

        fun endScriptTable(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun createScriptTable(
            builder: FlatBufferBuilder,
            scriptOffset: Int
        ): Int {
            builder.startTable(1)
            addScript(builder, scriptOffset)
            return endScriptTable(builder)
        }
    }
}
