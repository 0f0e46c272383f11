/*
 * Checks that assigning Config.version clears Config.cache every time, including when the same
 * value, 3, is assigned again.
 */
package com.dorderio.core.base

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    @Test
    fun everyVersionAssignmentEmptiesTheCache() {
        Config.cache["templates"] = listOf("a")
        Config.version = 3
        assertTrue(Config.cache.isEmpty())

        Config.cache["templates"] = listOf("b")
        Config.version = 3
        assertTrue(Config.cache.isEmpty())
    }
}
