/*
 * Exposes a Long sequence as a Grouping whose key is each element itself, for example to count
 * repeats.
 */
package com.dorderio.app.fragments


class LongSequenceAdapter(sequence: Sequence<Long>) : Grouping<Long, Long> {
    private val source: Sequence<Long> = sequence

    override fun keyOf(element: Long): Long = element

    override fun sourceIterator(): Iterator<Long> = source.iterator()
}
