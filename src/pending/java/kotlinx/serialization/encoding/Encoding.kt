/*
 * Inline helpers that begin a structure or collection, run the caller's block on the composite
 * encoder it returns, then end it with the same descriptor.
 */
package kotlinx.serialization.encoding

import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal inline fun Encoder.encodeCollection(descriptor: SerialDescriptor, collectionSize: Int, block: CompositeEncoder.() -> Unit) {
    val composite = beginCollection(descriptor, collectionSize)
    composite.block()
    composite.endStructure(descriptor)
}

@PublishedApi
internal inline fun <E> Encoder.b(descriptor: SerialDescriptor, collection: Collection<E>, block: CompositeEncoder.(index: Int, element: E) -> Unit) {
    // The collection's size is passed as collectionSize, so the count is known before any element
    // is written.
    val composite = beginCollection(descriptor, collection.size)
    // Elements are handed to block in iteration order with zero-based indices.
    collection.forEachIndexed { index, element ->
        composite.block(index, element)
    }
    composite.endStructure(descriptor)
}

@PublishedApi
internal inline fun Encoder.encodeStructure(descriptor: SerialDescriptor, block: CompositeEncoder.() -> Unit) {
    val composite = beginStructure(descriptor)
    composite.block()
    composite.endStructure(descriptor)
}
