/*
 * Reads and writes one annotation record stored as a FlatBuffers table. The instance members
 * decode fields straight out of a shared ByteBuffer, and the companion functions write the same
 * fields through a FlatBufferBuilder. A reader is positioned by getRootAsAnnotation or __assign.
 * After that, every accessor finds its field through the table's vtable and returns 0, false or
 * null when the field is absent. Writers must create strings, vectors and sub-tables first, then
 * call startAnnotation, the add functions and endAnnotation in that order. Each add function's
 * slot n pairs with the reader's vtable offset 4 + 2n, so both halves must change together.
 */
package com.pspdfkit.internal.fbs

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@StabilityInferred(parameters = 1)
class Annotation2 : Table() {

    /**
     * Written by addFreeTextIntent in slot 55, which maps to vtable offset 4 + 2 × 55 = 114. An
     * absent field and a stored 0 both read back as 0, so the two cannot be told apart.
     */
    val freeTextIntent: Byte
        get() {
            val o = __offset(114)
            // o is the field's position relative to the table start, so adding bb_pos gives the
            // absolute byte index in bb.
            return if (o != 0) bb.get(o + bb_pos) else 0
        }

    val group: String?
        get() {
            val o = __offset(86)
            // __string follows the stored relative offset to a length-prefixed UTF-8 string. An
            // absent field gives null here, unlike the scalar getters, which give 0.
            return if (o != 0) __string(o + bb_pos) else null
        }

    val iconName: String?
        get() {
            val o = __offset(32)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * This plain Int (slot 67, offset 138) is separate from the string inReplyToUuid (slot 66,
     * offset 136), and each has its own add function.
     */
    val inReplyTo: Int
        get() {
            val o = __offset(138)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    val inReplyToUuid: String?
        get() {
            val o = __offset(136)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Each read allocates a new TimestampStruct. In loops, call lastModifiedDate(obj) with a kept
     * instance to avoid one allocation per access.
     */
    val lastModifiedDate: TimestampStruct?
        get() = lastModifiedDate(TimestampStruct())

    /**
     * Counts elements, not bytes. lineEnds are 2-byte shorts, so a length of 3 spans 6 bytes of
     * vector data.
     */
    val lineEndsLength: Int
        get() {
            val o = __offset(76)
            return if (o != 0) __vector_len(o) else 0
        }

    val lineIntent: Byte
        get() {
            val o = __offset(80)
            return if (o != 0) bb.get(o + bb_pos) else 0
        }

    val lineWidth: Float
        get() {
            val o = __offset(44)
            // addLineWidth uses a default of 0.0, so a width of exactly 0 is normally not stored
            // and reads back through the o == 0 branch with the same value.
            return if (o != 0) bb.getFloat(o + bb_pos) else 0.0f
        }

    val linesLength: Int
        get() {
            val o = __offset(26)
            return if (o != 0) __vector_len(o) else 0
        }

    /**
     * Same allocating pattern as lastModifiedDate. The struct sits inline at offset 152, and the
     * property is null when slot 74 was never written.
     */
    val measurementPrecision: MeasurementPrecision?
        get() = measurementPrecision(MeasurementPrecision())

    val measurementScale: MeasurementScale?
        get() = measurementScale(MeasurementScale())

    val mediaOptions: Int
        get() {
            val o = __offset(132)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    val mediaWindowType: Int
        get() {
            val o = __offset(130)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    val name: String?
        get() {
            val o = __offset(100)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val noteIsOpen: Boolean
        get() {
            val o = __offset(116)
            // Stored as one byte, and any nonzero byte counts as true. An absent field is false,
            // which matches the false default in addNoteIsOpen.
            return o != 0 && bb.get(o + bb_pos).toInt() != 0
        }

    val outlineColor: FlatColor?
        get() = outlineColor(FlatColor())

    val overlayText: String?
        get() {
            val o = __offset(146)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val pageIndex: Int
        get() {
            val o = __offset(6)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    /**
     * The 8 bytes are read as a signed Long and reinterpreted, so a stored -1L comes back as
     * 18446744073709551615UL rather than a negative number.
     */
    val pdfObjectId: ULong
        get() {
            val o = __offset(10)
            return if (o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }

    /**
     * Number of Point structs, filled in through startPointsVector. It is 0 both for an absent
     * vector and for an empty one.
     */
    val pointsLength: Int
        get() {
            val o = __offset(24)
            return if (o != 0) __vector_len(o) else 0
        }

    val polylineIntent: Byte
        get() {
            val o = __offset(82)
            return if (o != 0) bb.get(o + bb_pos) else 0
        }

    val quadrilateralsLength: Int
        get() {
            val o = __offset(22)
            return if (o != 0) __vector_len(o) else 0
        }

    /**
     * Read the same way as noteIsOpen: one byte at offset 148, where nonzero means true.
     */
    val repeatOverlayText: Boolean
        get() {
            val o = __offset(148)
            return o != 0 && bb.get(o + bb_pos).toInt() != 0
        }

    val richTextContents: String?
        get() {
            val o = __offset(92)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val rotation: Int
        get() {
            val o = __offset(8)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    /**
     * customData is a nested table, not a struct. The field holds a relative offset, and
     * __indirect turns o + bb_pos into the sub-table's absolute position before obj is pointed at
     * it.
     */
    fun customData(obj: IntValueTable): IntValueTable? {
        val o = __offset(14)
        return if (o != 0) {
            obj.__assign(__indirect(o + bb_pos), bb)
        } else null
    }

    val soundBits: Int
        get() {
            val o = __offset(122)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    /**
     * The rectangle is stored inline, so obj is pointed directly at o + bb_pos with no __indirect.
     * The returned value is obj itself, repositioned, not a copy.
     */
    fun contentSize(obj: Rect2): Rect2? {
        val o = __offset(20)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    val soundChannels: Int
        get() {
            val o = __offset(120)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    /**
     * Moves this instance to table position _i inside _bb and returns this, so one object can be
     * reused across many records and calls can be chained.
     */
    fun __assign(_i: Int, _bb: ByteBuffer): Annotation2 {
        __init(_i, _bb)
        return this
    }

    val soundEncoding: Int
        get() {
            val o = __offset(124)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    /**
     * Delegates to Table.__reset, which sets the bb and bb_pos that every accessor in this class
     * reads from.
     */
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    val soundRate: Int
        get() {
            val o = __offset(118)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    val assetResourceReference: String?
        get() {
            val o = __offset(128)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val stampTitle: String?
        get() {
            val o = __offset(96)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Allocates a new AdditionalAction per call. j is expected in 0 until additionalActionsLength.
     */
    fun additionalActions(j: Int): AdditionalAction? {
        return additionalActions(AdditionalAction(), j)
    }

    val subText: String?
        get() {
            val o = __offset(98)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Null when no bounding box was written, so callers need to handle that case rather than
     * assume an empty rectangle.
     */
    val bbox: Rect2?
        get() = bbox(Rect2())

    val subject: String?
        get() {
            val o = __offset(94)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Returned as the raw stored Short with no range check. 0 means either absent or stored as 0.
     */
    val blendMode: Short
        get() {
            val o = __offset(48)
            return if (o != 0) bb.getShort(o + bb_pos) else 0
        }

    val textEdgeInsets: EdgeInsets?
        get() = textEdgeInsets(EdgeInsets())

    /**
     * Allocates a new Line wrapper per call. j is expected in 0 until linesLength.
     */
    fun lines(j: Int): Line? {
        return lines(Line(), j)
    }

    val textJustification: Byte
        get() {
            val o = __offset(68)
            return if (o != 0) bb.get(o + bb_pos) else 0
        }

    fun points(j: Int): Point? {
        return points(Point(), j)
    }

    val textVerticalAlignment: Byte
        get() {
            val o = __offset(66)
            return if (o != 0) bb.get(o + bb_pos) else 0
        }

    fun quadrilaterals(j: Int): Quad? {
        return quadrilaterals(Quad(), j)
    }

    /**
     * Slot 0 at vtable offset 4, the first field of the table. Like blendMode, the raw Short is
     * returned unchecked.
     */
    val type: Short
        get() {
            val o = __offset(4)
            return if (o != 0) bb.getShort(o + bb_pos) else 0
        }

    val borderStyle: Short
        get() {
            val o = __offset(52)
            return if (o != 0) bb.getShort(o + bb_pos) else 0
        }

    val uuid: String?
        get() {
            val o = __offset(12)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val color: FlatColor?
        get() = color(FlatColor())

    val variant: String?
        get() {
            val o = __offset(84)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Property form of contentSize(obj): each read creates a fresh Rect2 wrapper over the same
     * bytes at offset 20.
     */
    val contentSize: Rect2?
        get() = contentSize(Rect2())

    val isSignature: Boolean
        get() {
            val o = __offset(112)
            return o != 0 && bb.get(o + bb_pos).toInt() != 0
        }

    val contents: String?
        get() {
            val o = __offset(90)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val creationDate: TimestampStruct?
        get() = creationDate(TimestampStruct())

    val creator: String?
        get() {
            val o = __offset(108)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Each read creates a new IntValueTable. Null means slot 5 held no offset.
     */
    val customData: IntValueTable?
        get() = customData(IntValueTable())

    val dashArrayLength: Int
        get() {
            val o = __offset(50)
            return if (o != 0) __vector_len(o) else 0
        }

    val extGstateAlphaFill: FloatValue?
        get() = extGstateAlphaFill(FloatValue())

    val extGstateAlphaStroke: FloatValue?
        get() = extGstateAlphaStroke(FloatValue())

    val fillColor: FlatColor?
        get() = fillColor(FlatColor())

    /**
     * Uses the same signed-to-unsigned bit reinterpretation as pdfObjectId. addFlags takes a Long,
     * so flag bit 63 is passed in as a negative Long and read back as a value at or above 2^63.
     */
    val flags: ULong
        get() {
            val o = __offset(106)
            return if (o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }

    val fontName: String?
        get() {
            val o = __offset(62)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val fontSize: Float
        get() {
            val o = __offset(64)
            return if (o != 0) bb.getFloat(o + bb_pos) else 0.0f
        }

    val fontStrokeColor: FlatColor?
        get() = fontStrokeColor(FlatColor())

    /**
     * Inline struct at offset 38, written by addFillColor in slot 17. The same obj is returned so
     * a caller can reuse it for each color field.
     */
    fun fillColor(obj: FlatColor): FlatColor? {
        val o = __offset(38)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    fun fontStrokeColor(obj: FlatColor): FlatColor? {
        val o = __offset(42)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    val authorState: Short
        get() {
            val o = __offset(140)
            return if (o != 0) bb.getShort(o + bb_pos) else 0
        }

    /**
     * Elements are 4-byte ints counted from the vector start given by __vector(o), so j = 3 reads
     * 12 bytes past that start. An absent vector yields 0 for every j.
     */
    fun dashArray(j: Int): Int {
        val o = __offset(50)
        return if (o != 0) bb.getInt(j * 4 + __vector(o)) else 0
    }

    val borderColor: FlatColor?
        get() = borderColor(FlatColor())

    val borderEffect: Short
        get() {
            val o = __offset(54)
            return if (o != 0) bb.getShort(o + bb_pos) else 0
        }

    val borderEffectIntensity: Float
        get() {
            val o = __offset(56)
            return if (o != 0) bb.getFloat(o + bb_pos) else 0.0f
        }

    fun bbox(obj: Rect2): Rect2? {
        val o = __offset(18)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * Counts offsets in the vector at slot 13, each pointing to a separate AdditionalAction table.
     */
    val additionalActionsLength: Int
        get() {
            val o = __offset(30)
            return if (o != 0) __vector_len(o) else 0
        }

    fun outlineColor(obj: FlatColor): FlatColor? {
        val o = __offset(144)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * Elements are 2-byte shorts, so j = 3 reads 6 bytes past the vector data start. This stride
     * matches the element size 2 in createLineEndsVector.
     */
    fun lineEnds(j: Int): Short {
        val o = __offset(76)
        return if (o != 0) bb.getShort(j * 2 + __vector(o)) else 0
    }

    fun color(obj: FlatColor): FlatColor? {
        val o = __offset(34)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    val alpha: FloatValue?
        get() = alpha(FloatValue())

    val assetName: String?
        get() {
            val o = __offset(126)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Quads are 32-byte structs laid out back to back, so element j = 2 begins 64 bytes in, and
     * obj is pointed straight there without __indirect. Null is returned only when the whole
     * vector is absent, not for an out-of-range j.
     */
    fun quadrilaterals(obj: Quad, j: Int): Quad? {
        val o = __offset(22)
        return if (o != 0) {
            obj.__assign(j * 32 + __vector(o), bb)
        } else null
    }

    fun extGstateAlphaStroke(obj: FloatValue): FloatValue? {
        val o = __offset(154)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * Offset 104 pairs with slot 50 in addLastModifiedDate. creationDate uses the neighbouring
     * slot 49 at offset 102.
     */
    fun lastModifiedDate(obj: TimestampStruct): TimestampStruct? {
        val o = __offset(104)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * Points are 8 bytes each inline, matching the element size 8 in startPointsVector, so j = 5
     * starts at byte 40 of the vector data.
     */
    fun points(obj: Point, j: Int): Point? {
        val o = __offset(24)
        return if (o != 0) {
            obj.__assign(j * 8 + __vector(o), bb)
        } else null
    }

    fun extGstateAlphaFill(obj: FloatValue): FloatValue? {
        val o = __offset(156)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * Unlike points, the lines vector holds 4-byte offsets to separate Line tables, so each entry
     * at j * 4 is followed with __indirect before obj is moved there.
     */
    fun lines(obj: Line, j: Int): Line? {
        val o = __offset(26)
        return if (o != 0) {
            obj.__assign(__indirect(j * 4 + __vector(o)), bb)
        } else null
    }

    val action: Action2?
        get() = action(Action2())

    /**
     * action is a sub-table reached through a relative offset at offset 28, handled like
     * customData.
     */
    fun action(obj: Action2): Action2? {
        val o = __offset(28)
        return if (o != 0) {
            obj.__assign(__indirect(o + bb_pos), bb)
        } else null
    }

    /**
     * Same offset-vector lookup as lines: entry j sits at j * 4 past the vector start and is
     * resolved with __indirect.
     */
    fun additionalActions(obj: AdditionalAction, j: Int): AdditionalAction? {
        val o = __offset(30)
        return if (o != 0) {
            obj.__assign(__indirect(j * 4 + __vector(o)), bb)
        } else null
    }

    fun borderColor(obj: FlatColor): FlatColor? {
        val o = __offset(36)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * The opacity struct is inline at offset 46. The fill and stroke variants use offsets 156 and
     * 154.
     */
    fun alpha(obj: FloatValue): FloatValue? {
        val o = __offset(46)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    fun textEdgeInsets(obj: EdgeInsets): EdgeInsets? {
        val o = __offset(74)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    fun creationDate(obj: TimestampStruct): TimestampStruct? {
        val o = __offset(102)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    fun measurementScale(obj: MeasurementScale): MeasurementScale? {
        val o = __offset(150)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    fun measurementPrecision(obj: MeasurementPrecision): MeasurementPrecision? {
        val o = __offset(152)
        return if (o != 0) {
            obj.__assign(o + bb_pos, bb)
        } else null
    }

    /**
     * Every string, vector and sub-table must be built before startAnnotation, because the builder
     * does not allow creating an object inside an open table. Each struct must be created
     * immediately before its own add call, because it is written inline.
     */
    companion object {

        fun addMeasurementPrecision(builder: FlatBufferBuilder, measurementPrecision: Int) {
            // Slot 74 pairs with vtable offset 152, which measurementPrecision reads. The int
            // argument is the builder offset obtained right after writing the struct, and the
            // field is recorded only when that offset differs from 0.
            builder.addStruct(74, measurementPrecision, 0)
        }

        fun addMeasurementScale(builder: FlatBufferBuilder, measurementScale: Int) {
            builder.addStruct(73, measurementScale, 0)
        }

        fun addMediaOptions(builder: FlatBufferBuilder, mediaOptions: Int) {
            // A scalar equal to its default of 0 is left out of the table unless the builder
            // forces defaults. The getter then reports 0 from the absent field.
            builder.addInt(64, mediaOptions, 0)
        }

        fun addMediaWindowType(builder: FlatBufferBuilder, mediaWindowType: Int) {
            builder.addInt(63, mediaWindowType, 0)
        }

        fun addName(builder: FlatBufferBuilder, name: Int) {
            // name must be the offset of a string already created with the builder before
            // startAnnotation. Passing 0 leaves the field absent, so name reads null.
            builder.addOffset(48, name, 0)
        }

        fun addOutlineColor(builder: FlatBufferBuilder, outlineColor: Int) {
            builder.addStruct(70, outlineColor, 0)
        }

        fun addOverlayText(builder: FlatBufferBuilder, overlayText: Int) {
            builder.addOffset(71, overlayText, 0)
        }

        fun addPoints(builder: FlatBufferBuilder, points: Int) {
            // Slot 10 pairs with offset 24. The value comes from startPointsVector, the written
            // point structs and the builder's endVector.
            builder.addOffset(10, points, 0)
        }

        fun addQuadrilaterals(builder: FlatBufferBuilder, quadrilaterals: Int) {
            builder.addOffset(9, quadrilaterals, 0)
        }

        fun addRichTextContents(builder: FlatBufferBuilder, richTextContents: Int) {
            builder.addOffset(44, richTextContents, 0)
        }

        fun addRotation(builder: FlatBufferBuilder, rotation: Int) {
            builder.addInt(2, rotation, 0)
        }

        fun addSoundBits(builder: FlatBufferBuilder, soundBits: Int) {
            builder.addInt(59, soundBits, 0)
        }

        fun addSoundChannels(builder: FlatBufferBuilder, soundChannels: Int) {
            builder.addInt(58, soundChannels, 0)
        }

        fun addSoundEncoding(builder: FlatBufferBuilder, soundEncoding: Int) {
            builder.addInt(60, soundEncoding, 0)
        }

        fun addSoundRate(builder: FlatBufferBuilder, soundRate: Int) {
            builder.addInt(57, soundRate, 0)
        }

        fun addStampTitle(builder: FlatBufferBuilder, stampTitle: Int) {
            builder.addOffset(46, stampTitle, 0)
        }

        fun addSubText(builder: FlatBufferBuilder, subText: Int) {
            builder.addOffset(47, subText, 0)
        }

        fun addSubject(builder: FlatBufferBuilder, subject: Int) {
            builder.addOffset(45, subject, 0)
        }

        fun addTextEdgeInsets(builder: FlatBufferBuilder, textEdgeInsets: Int) {
            builder.addStruct(35, textEdgeInsets, 0)
        }

        fun addUuid(builder: FlatBufferBuilder, uuid: Int) {
            builder.addOffset(4, uuid, 0)
        }

        fun addVariant(builder: FlatBufferBuilder, variant: Int) {
            builder.addOffset(40, variant, 0)
        }

        fun startPointsVector(builder: FlatBufferBuilder, numElems: Int) {
            // Element size 8 with alignment 4. The caller then writes numElems point structs in
            // reverse order, because the builder fills the buffer back to front, and calls
            // endVector to get the offset for addPoints.
            builder.startVector(8, numElems, 4)
        }

        fun startQuadrilateralsVector(builder: FlatBufferBuilder, numElems: Int) {
            // Same pattern with 32-byte elements. The resulting offset goes to addQuadrilaterals.
            builder.startVector(32, numElems, 4)
        }

        fun getRootAsAnnotation(_bb: ByteBuffer): Annotation2 {
            // Allocates a fresh Annotation2 per call. The two-argument form lets a caller reuse
            // one instance.
            return getRootAsAnnotation(_bb, Annotation2())
        }

        fun startAnnotation(builder: FlatBufferBuilder) {
            // 77 is the number of slots, 0 through 76. The highest slot written,
            // extGstateAlphaFill at 76, must stay below it.
            builder.startTable(77)
        }

        fun createLinesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            // Starts a vector of 4-byte offsets aligned to 4. The loop then runs from the last
            // index down so that, after the back-to-front build, data[0] becomes element 0. An
            // empty array skips the loop and still produces an empty vector.
            builder.startVector(4, data.size, 4)
            for (i in data.size - 1 downTo 0) {
                // The slotless addOffset turns data[i], an earlier builder offset, into a relative
                // offset at the current position, so each Line table must already be finished.
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }

        fun addBorderStyle(builder: FlatBufferBuilder, borderStyle: Short) {
            builder.addShort(24, borderStyle, 0)
        }

        fun addTextVerticalAlignment(builder: FlatBufferBuilder, textVerticalAlignment: Byte) {
            builder.addByte(31, textVerticalAlignment, 0)
        }

        fun addBbox(builder: FlatBufferBuilder, bbox: Int) {
            // The bounding-box struct must be the last thing written before this call. Slot 7 is
            // read back by bbox at offset 18.
            builder.addStruct(7, bbox, 0)
        }

        fun addBorderColor(builder: FlatBufferBuilder, borderColor: Int) {
            builder.addStruct(16, borderColor, 0)
        }

        fun addColor(builder: FlatBufferBuilder, color: Int) {
            builder.addStruct(15, color, 0)
        }

        fun addContentSize(builder: FlatBufferBuilder, contentSize: Int) {
            builder.addStruct(8, contentSize, 0)
        }

        fun addContents(builder: FlatBufferBuilder, contents: Int) {
            builder.addOffset(43, contents, 0)
        }

        fun addCreationDate(builder: FlatBufferBuilder, creationDate: Int) {
            builder.addStruct(49, creationDate, 0)
        }

        fun addCreator(builder: FlatBufferBuilder, creator: Int) {
            builder.addOffset(52, creator, 0)
        }

        fun addCustomData(builder: FlatBufferBuilder, customData: Int) {
            builder.addOffset(5, customData, 0)
        }

        fun addDashArray(builder: FlatBufferBuilder, dashArray: Int) {
            builder.addOffset(23, dashArray, 0)
        }

        fun addExtGstateAlphaFill(builder: FlatBufferBuilder, extGstateAlphaFill: Int) {
            builder.addStruct(76, extGstateAlphaFill, 0)
        }

        fun addExtGstateAlphaStroke(builder: FlatBufferBuilder, extGstateAlphaStroke: Int) {
            builder.addStruct(75, extGstateAlphaStroke, 0)
        }

        fun addFillColor(builder: FlatBufferBuilder, fillColor: Int) {
            builder.addStruct(17, fillColor, 0)
        }

        fun addFontName(builder: FlatBufferBuilder, fontName: Int) {
            builder.addOffset(29, fontName, 0)
        }

        fun addFontStrokeColor(builder: FlatBufferBuilder, fontStrokeColor: Int) {
            builder.addStruct(19, fontStrokeColor, 0)
        }

        fun addGroup(builder: FlatBufferBuilder, group: Int) {
            builder.addOffset(41, group, 0)
        }

        fun addIconName(builder: FlatBufferBuilder, iconName: Int) {
            builder.addOffset(14, iconName, 0)
        }

        fun addInReplyTo(builder: FlatBufferBuilder, inReplyTo: Int) {
            builder.addInt(67, inReplyTo, 0)
        }

        fun addInReplyToUuid(builder: FlatBufferBuilder, inReplyToUuid: Int) {
            builder.addOffset(66, inReplyToUuid, 0)
        }

        fun addLastModifiedDate(builder: FlatBufferBuilder, lastModifiedDate: Int) {
            builder.addStruct(50, lastModifiedDate, 0)
        }

        fun addLineEnds(builder: FlatBufferBuilder, lineEnds: Int) {
            builder.addOffset(36, lineEnds, 0)
        }

        fun addLines(builder: FlatBufferBuilder, lines: Int) {
            builder.addOffset(11, lines, 0)
        }

        fun getRootAsAnnotation(_bb: ByteBuffer, obj: Annotation2): Annotation2 {
            // Sets the order on the caller's ByteBuffer object itself, so any other code reading
            // multi-byte values through that same object also sees little-endian.
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The 4 bytes at the buffer's position hold the root table's offset relative to that
            // position. For example, position 0 with a stored value of 12 puts the table at byte
            // 12.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun addAdditionalActions(builder: FlatBufferBuilder, additionalActions: Int) {
            builder.addOffset(13, additionalActions, 0)
        }

        fun addTextJustification(builder: FlatBufferBuilder, textJustification: Byte) {
            builder.addByte(32, textJustification, 0)
        }

        fun addAssetResourceReference(builder: FlatBufferBuilder, assetResourceReference: Int) {
            builder.addOffset(62, assetResourceReference, 0)
        }

        fun addBlendMode(builder: FlatBufferBuilder, blendMode: Short) {
            builder.addShort(22, blendMode, 0)
        }

        fun addAssetName(builder: FlatBufferBuilder, assetName: Int) {
            builder.addOffset(61, assetName, 0)
        }

        fun addAction(builder: FlatBufferBuilder, action: Int) {
            builder.addOffset(12, action, 0)
        }

        fun createDashArrayVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            for (i in data.size - 1 downTo 0) {
                // Writes plain ints with no offset conversion, unlike createLinesVector. The
                // reverse loop again keeps data[0] first.
                builder.addInt(data[i])
            }
            return builder.endVector()
        }

        fun createAdditionalActionsVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }

        fun addLineWidth(builder: FlatBufferBuilder, lineWidth: Float) {
            // The default is given as the double 0.0, so a lineWidth of 0f matches it and is left
            // out.
            builder.addFloat(20, lineWidth, 0.0)
        }

        fun addAlpha(builder: FlatBufferBuilder, alpha: Int) {
            builder.addStruct(21, alpha, 0)
        }

        fun addBorderEffect(builder: FlatBufferBuilder, borderEffect: Short) {
            builder.addShort(25, borderEffect, 0)
        }

        fun addFontSize(builder: FlatBufferBuilder, fontSize: Float) {
            builder.addFloat(30, fontSize, 0.0)
        }

        fun addPolylineIntent(builder: FlatBufferBuilder, polylineIntent: Byte) {
            builder.addByte(39, polylineIntent, 0)
        }

        fun addBorderEffectIntensity(builder: FlatBufferBuilder, borderEffectIntensity: Float) {
            builder.addFloat(26, borderEffectIntensity, 0.0)
        }

        fun addLineIntent(builder: FlatBufferBuilder, lineIntent: Byte) {
            builder.addByte(38, lineIntent, 0)
        }

        fun addRepeatOverlayText(builder: FlatBufferBuilder, repeatOverlayText: Boolean) {
            // Writes one byte. false equals the default and is omitted, so repeatOverlayText reads
            // false either way.
            builder.addBoolean(72, repeatOverlayText, false)
        }

        fun createLineEndsVector(builder: FlatBufferBuilder, data: ShortArray): Int {
            // Elements are 2 bytes aligned to 2, matching the j * 2 stride in lineEnds.
            builder.startVector(2, data.size, 2)
            for (i in data.size - 1 downTo 0) {
                builder.addShort(data[i])
            }
            return builder.endVector()
        }

        fun addNoteIsOpen(builder: FlatBufferBuilder, noteIsOpen: Boolean) {
            builder.addBoolean(56, noteIsOpen, false)
        }

        fun addFlags(builder: FlatBufferBuilder, flags: Long) {
            // An 8-byte field in slot 51, which flags reads at offset 106 as a ULong.
            builder.addLong(51, flags, 0L)
        }

        fun addIsSignature(builder: FlatBufferBuilder, isSignature: Boolean) {
            builder.addBoolean(54, isSignature, false)
        }

        fun addFreeTextIntent(builder: FlatBufferBuilder, freeTextIntent: Byte) {
            builder.addByte(55, freeTextIntent, 0)
        }

        fun addAuthorState(builder: FlatBufferBuilder, authorState: Short) {
            builder.addShort(68, authorState, 0)
        }

        fun endAnnotation(builder: FlatBufferBuilder): Int {
            // Returns the offset of the finished table, which a parent table or the builder's
            // finish step takes. No string, vector or table may be created between startAnnotation
            // and this call.
            return builder.endTable()
        }
    }
}
