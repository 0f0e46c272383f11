package com.pspdfkit.internal.utilities

import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecimalRangeInputFilterTest {

    private val filter = DecimalRangeInputFilter(2, 0f, 100f)

    /** Types [typed] at the end of [text]: null accepts it, "" rejects it. */
    private fun type(text: String, typed: String): CharSequence? =
        filter.filter(typed, 0, typed.length, SpannedString(text), text.length, text.length)

    @Test
    fun valuesOutsideTheInclusiveRangeAreRejected() {
        assertNull(type("10", "0"))
        assertEquals("", type("10", "5"))
        assertEquals("", type("1", "x"))
    }

    @Test
    fun onlyOneSeparatorAndTheGivenDecimalDigitsPass() {
        assertNull(type("1.2", "3"))
        assertEquals("", type("1.23", "4"))
        assertEquals("", type("1.2", ","))
    }
}
