package com.dorderio.app.utilities

import android.content.Context
import android.widget.ArrayAdapter
import com.dorderio.app.model.PaymentMethod

/** A screen that sells by in-app billing; its helpers are those of all billing screens. */
interface Iab {
    /** Ends the running purchase flow, whatever its outcome. */
    fun endFlow()

    /** The payment methods for a spinner, in [PaymentMethod] order, so a position is an ordinal. */
    class PaymentMethodAdapter(context: Context) : ArrayAdapter<String>(
        context,
        android.R.layout.simple_spinner_item,
        PaymentMethod.values().map { context.getString(it.titleRes) }
    ) {
        init {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    companion object Helper {
        /**
         * How many percent [price] saves on [of], truncated toward zero: 5.0 of 7.49 saves 33. A
         * price above [of] gives a negative number.
         */
        fun discountPercent(price: Double, of: Double): Int = ((1.0 - (price / of)) * 100.0).toInt()

        /** The payment method that a billing screen starts with: the store's, which the spinners list first. */
        fun provideDefault(): PaymentMethod = PaymentMethod.values().first()
    }
}
