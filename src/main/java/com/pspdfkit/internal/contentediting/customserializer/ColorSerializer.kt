/*
 * Writes color ints as a '#' followed by six hex digits, dropping alpha, and reads them back with
 * alpha forced to full opacity.
 */
package com.pspdfkit.internal.contentediting.customserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for integer color values (0xFFRRGGBB ints) that omits the alpha component.
 */
object ColorSerializer : KSerializer<Int> {
    /** Number of characters, including the leading `#`, in a serialized color. */
    private const val SERIALIZED_LENGTH = 7

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Int) {
        val buf = StringBuilder(SERIALIZED_LENGTH)
        buf.append('#')
        // toUInt keeps a negative int from printing a minus sign; e.g. 0xFF112233 gives hex
        // "ff112233", the last six are "112233", so the output is "#112233", while 0x000A0B0C
        // gives "a0b0c", padded to "0a0b0c".
        buf.append(value.toUInt().toString(radix = 16).takeLast(SERIALIZED_LENGTH - 1).padStart(SERIALIZED_LENGTH - 1, '0'))
        encoder.encodeString(buf.toString())
    }

    override fun deserialize(decoder: Decoder): Int {
        val hex = decoder.decodeString().takeLast(6)
        // The six hex digits "112233" parse to 0x112233, and the OR makes it 0xFF112233; any alpha
        // in the input is ignored.
        return hex.toInt(radix = 16) or 0xff000000.toInt()
    }
}
