package kotlinx.serialization.encoding

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

// Runs [block] when the descriptor is nullable or a not-null mark was read; else decodes the null.
internal inline fun <T : Any> Decoder.a(deserializer: DeserializationStrategy<T?>, block: () -> T?): T? {
    return if (deserializer.descriptor.isNullable || decodeNotNullMark()) block() else decodeNull()
}

@PublishedApi
internal inline fun <T> Decoder.decodeStructure(descriptor: SerialDescriptor, block: CompositeDecoder.() -> T): T {
    val composite = beginStructure(descriptor)
    val result = block(composite)
    // endStructure runs only after block returns normally; an exception thrown from block skips
    // it.
    composite.endStructure(descriptor)
    return result
}
