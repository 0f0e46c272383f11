package com.pspdfkit.internal.utilities

import android.widget.TextView

/**
 * TextView - Sets Text that is truncated after length of 20.
 *
 * @param text Text to display.
 */
fun TextView.setTruncatedText(text: String?) {
    // Text over 20 characters becomes the first 17 plus "...", 20 in total. Null text throws.
    this.text = if (text!!.length > 20) "${text.substring(0, 17)}..." else text
}
