/*
 * Sets up an error alert with an OK button. When the message is flagged as not localized and the
 * app language is not English, it adds a Translate button for the message.
 */
package com.dorderio.app.utilities

import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

internal class ShowCommonErrorAlert(
    private val notLocalized: Boolean,
    private val payment: Payment,
    private val message: String
) : (AlertBuilder) -> Unit {
    override fun invoke(p1: AlertBuilder) {
        p1.apply {
            if (notLocalized && appLocale.language != "en")
                neutralPressed(R.string.translate, TranslateAction(payment, this@ShowCommonErrorAlert.message))
            positiveButton(android.R.string.ok, CloseAction)
        }
    }
}
