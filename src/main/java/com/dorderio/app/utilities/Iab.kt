package com.dorderio.app.utilities

/** Helpers of in-app billing screens. */
object Iab {
    /**
     * How many percent [price] saves on [of], truncated toward zero: 5.0 of 7.49 saves 33. A
     * price above [of] gives a negative number.
     */
    fun discountPercent(price: Double, of: Double): Int = ((1.0 - (price / of)) * 100.0).toInt()
}
