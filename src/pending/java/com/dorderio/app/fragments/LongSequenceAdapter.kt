package com.dorderio.app.fragments

import p6.g_2

/**
 * Groups Longs by their own value, so every key equals its elements.
 */
class LongSequenceAdapter(sequence: g_2<Long>) : Grouping<Long, Long> {
    private val source: Sequence<Long> = sequence

    override fun keyOf(element: Long): Long = element

    override fun sourceIterator(): Iterator<Long> = source.iterator()
}
