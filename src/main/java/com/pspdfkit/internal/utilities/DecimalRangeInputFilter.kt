package com.pspdfkit.internal.utilities

import android.text.InputFilter
import android.text.Spanned

/**
 * Allows only decimal digits (and a decimal separator) between a given range of values.
 */
internal class DecimalRangeInputFilter(
    private val decimalDigits: Int,
    private val minimumValue: Float,
    private val maximumValue: Float
) : InputFilter {

    private fun isInRange(input: Float): Boolean {
        return input in minimumValue..maximumValue
    }

    override fun filter(
        source: CharSequence,
        start: Int, end: Int,
        dest: Spanned,
        dstart: Int, dend: Int
    ): CharSequence? {
        // Making sure we're not removing the number.
        if (dend - dstart == dest.length) {
            // Returning null accepts the edit unchanged. An edit that replaces the whole text,
            // such as clearing it, skips every check below.
            return null
        }

        // Finds the first separator, either ',' or '.'.
        var dotIndex = -1
        for (i in dest.indices) {
            val c = dest[i]
            if (c == ',' || c == '.') {
                dotIndex = i
                break
            }
        }

        // Rejects a second separator and edits after the separator once the text from the
        // separator onwards exceeds decimalDigits. With 2 digits, "1.2" (3 - 1 = 2) still accepts
        // a digit, but "1.23" (4 - 1 = 3) does not.
        return if (dotIndex >= 0 && (source == "." || source == "," ||
                (dend > dotIndex && dest.length - dotIndex > decimalDigits))
        ) {
            // Only allow one decimal separator (, or .) and a limited number of decimal digits.
            ""
        } else if (source == "." || source == ",") {
            // A lone separator is accepted without a range check.
            null
        } else try {
            // Normalize the string by concatenating parts of the text
            // before and after the cursor with the changed text and
            // check if the resulting value is within range.
            val beforeCursor = dest.subSequence(0, dstart)
            val afterCursor = dest.subSequence(dend, dest.length)
            val newText = "$beforeCursor$source$afterCursor"
            // Both bounds are inclusive. With range 0..100, typing "5" after "10" gives "105",
            // which is rejected.
            if (isInRange(newText.toFloat())) null else ""
        } catch (_: NumberFormatException) {
            // Doesn't match regular float pattern.
            ""
        }
    }
}
