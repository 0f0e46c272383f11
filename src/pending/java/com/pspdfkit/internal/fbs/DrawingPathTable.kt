/*
 * Holds one vector of 12-byte inline points and gives indexed access to it. To write, call
 * startDrawingPointsVector, add each point with IntensityPointStruct.createIntensityPoint from
 * last to first and end the vector. Then open the table, add the vector's offset and end the
 * table. To read, bind with assign and loop j from 0 to below drawingPointsLength.
 */
package com.pspdfkit.internal.fbs

import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table
import java.nio.ByteBuffer

internal class DrawingPathTable : Table() {
    fun assign(_i: Int, _bb: ByteBuffer): DrawingPathTable {
        init(_i, _bb)
        return this
    }

    fun init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun getDrawingPoints(j: Int): IntensityPointStruct? {
        return getDrawingPoints(IntensityPointStruct(), j)
    }

    /**
     * The element address is the vector start plus j times 12, and j is not checked against
     * drawingPointsLength, so callers must keep it in range. Passing the same obj on every call
     * avoids the new allocation per point that the one-argument overload makes. Returns null when
     * the vector is absent.
     */
    fun getDrawingPoints(
        obj: IntensityPointStruct,
        j: Int
    ): IntensityPointStruct? {
        val o = __offset(4)
        return if (o != 0) {
            obj.assign(__vector(o) + j * 12, bb)
        } else {
            null
        }
    }

    /**
     * 0 when no vector was written.
     */
    val drawingPointsLength: Int
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __vector_len(o)
            } else {
                0
            }
        }

    companion object {
        fun addDrawingPoints(builder: FlatBufferBuilder, drawingPoints: Int) {
            builder.addOffset(0, drawingPoints, 0)
        }

        fun startDrawingPathTable(builder: FlatBufferBuilder) {
            builder.startTable(1)
        }

        fun endDrawingPathTable(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }

        fun startDrawingPointsVector(builder: FlatBufferBuilder, numElems: Int) {
            // Element size 12 and alignment 4.
            builder.startVector(12, numElems, 4)
        }
    }
}
