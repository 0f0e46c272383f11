/*
 * Fills the change-template alert: yes passes the listener's activity to
 * ChangeTemplateResetConfirmed, and no goes to ChangeTemplateNoHandler, which only logs.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.AlertBuilder

import com.solrelix.dorderio.R

internal class ChangeTemplateDialogBuilder(private val clickListener: ChangeTemplateClickListener) : (AlertBuilder) -> Unit {
    override fun invoke(alert: AlertBuilder) {
        alert.positiveButton(R.string.yes, ChangeTemplateResetConfirmed(clickListener.activity))

        alert.negativeButton(R.string.no, ChangeTemplateNoHandler)
    }
}
