package com.dorderio.app.fragments.tour

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.solrelix.dorderio.R

/** Tells the user that an email is on its way to him, whose link confirms his email address. */
class SetupEmailValidation : SetupDialogFragment() {

    override val screen: DialogScreen get() = DialogScreen.SETUP_EMAIL_VALIDATION

    override fun setupButtons(builder: AlertDialog.Builder) {
        builder.setMessage(R.string.check_your_email_to_validate_it)
        builder.setPositiveButton(android.R.string.ok, null)
    }
}
