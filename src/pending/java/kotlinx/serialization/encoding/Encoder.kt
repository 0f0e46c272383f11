package kotlinx.serialization.encoding

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

/**
 * [Encoder] encodes values of serializable types.
 * Structured values are written through the [CompositeEncoder] returned by [beginStructure] or [beginCollection].
 *
 * @see CompositeEncoder
 */
public interface Encoder {
    /**
     * A [SerializersModule] instance of current format.
     */
    public val serializersModule: SerializersModule

    /**
     * Encodes a byte value [value].
     */
    public fun encodeByte(value: Byte)

    /**
     * Encodes a short numeric value [value].
     */
    public fun encodeShort(value: Short)

    /**
     * Encodes an integer values [value].
     */
    public fun encodeInt(value: Int)

    /**
     * Encodes a long numeric value [value].
     */
    public fun encodeLong(value: Long)

    /**
     * Encodes a float value [value].
     */
    public fun encodeFloat(value: Float)

    /**
     * Encodes a double value [value].
     */
    public fun encodeDouble(value: Double)

    /**
     * Encodes a boolean value [value].
     */
    public fun encodeBoolean(value: Boolean)

    /**
     * Encodes a single Unicode character [value].
     */
    public fun encodeChar(value: Char)

    /**
     * Encodes a string value [value].
     */
    public fun encodeString(value: String)

    /**
     * Encodes an enum value that is represented by its [index] in the given [enumDescriptor].
     */
    public fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)

    /**
     * Returns the [Encoder] to use for a value described by [descriptor].
     */
    public fun n(descriptor: SerialDescriptor): Encoder

    /**
     * Encodes [value] using the serialization strategy [serializer].
     */
    public fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        // The serializer receives this encoder and decides which encode methods are called for
        // value.
        serializer.serialize(this, value)
    }

    /**
     * Encodes a nullable [value].
     * Unless the descriptor of [serializer] is nullable, `null` is written with [encodeNull]
     * and any other value is preceded by [encodeNotNullMark].
     */
    @ExperimentalSerializationApi
    public fun <T : Any> encodeNullableSerializableValue(serializer: SerializationStrategy<T>, value: T?) {
        // A nullable descriptor means the serializer handles null itself, so no null or not-null
        // mark is written around it.
        if (serializer.descriptor.isNullable) {
            // The unchecked cast only widens the type argument to T?; the same serializer instance
            // is used.
            @Suppress("UNCHECKED_CAST")
            encodeSerializableValue(serializer as SerializationStrategy<T?>, value)
            // Returning here keeps the value from being written a second time below.
            return
        }
        if (value == null) {
            encodeNull()
        } else {
            // The mark comes before the value so a reader can tell it apart from encodeNull; by
            // default it writes nothing.
            encodeNotNullMark()
            encodeSerializableValue(serializer, value)
        }
    }

    /**
     * Begins structured encoding into a class with the given [descriptor].
     * After all elements are written to the returned [CompositeEncoder],
     * its [endStructure][CompositeEncoder.endStructure] method is called to end the structure.
     */
    public fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    /**
     * Begins encoding into a collection with the given [descriptor] and the given [collectionSize].
     * By default this is the same as [beginStructure].
     */
    public fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
        // collectionSize is ignored here; formats that need the size up front override this.
        return beginStructure(descriptor)
    }

    /**
     * Encodes a `null` value.
     */
    @ExperimentalSerializationApi
    public fun encodeNull()

    /**
     * Marks the upcoming value as not `null`. Does nothing by default.
     */
    @ExperimentalSerializationApi
    public fun encodeNotNullMark() {}
}
