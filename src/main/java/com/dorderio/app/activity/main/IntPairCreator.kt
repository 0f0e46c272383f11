/*
 * Pairs two ints in order, first then second.
 */
package com.dorderio.app.activity.main

object IntPairCreator : (Int, Int) -> Pair<Int, Int> {
    override fun invoke(first: Int, second: Int) = first to second
}
