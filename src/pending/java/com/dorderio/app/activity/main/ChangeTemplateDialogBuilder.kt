package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder

import com.solrelix.dorderio.R

internal class ChangeTemplateDialogBuilder(private val clickListener: ChangeTemplateClickListener) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(R.string.yes, ChangeTemplateYesHandler(clickListener.activity))

        alert.negativeButton(R.string.no, ChangeTemplateNoHandler)
    }
}
