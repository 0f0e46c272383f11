package com.dorderio.app.utilities

import com.solrelix.dorderio.R
import dialogs.AlertBuilder

internal class ShowCommonErrorAlert(
    private val notLocalized: Boolean,
    private val payment: Payment,
    private val message: String
) : (AlertBuilder) -> Unit {
    override fun invoke(p1: AlertBuilder) {
        p1.apply {
            // Translate is offered only for unlocalized messages when the app language isn't
            // English. OK is always shown.
            if (notLocalized && appLocale.language != "en")
                neutralButton(R.string.translate, action = TranslateAction(payment, message))
            positiveButton(android.R.string.ok, action = CloseAction)
        }
    }
}
