package com.dorderio.app.utilities

import java.text.NumberFormat
import java.util.Currency

/**
 * A number format for prices in the currency of ISO 4217 [currencyCode] ("EUR", "USD"), laid out
 * for the device's locale. An unknown code keeps the locale's own currency.
 */
fun currencyFormat(currencyCode: String?): NumberFormat = NumberFormat.getCurrencyInstance().apply {
    currencyCode?.let { code ->
        try {
            currency = Currency.getInstance(code.uppercase())
        } catch (e: IllegalArgumentException) {
            // not an ISO 4217 code
        }
    }
}
