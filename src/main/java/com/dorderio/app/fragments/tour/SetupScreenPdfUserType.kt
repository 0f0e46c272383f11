/*
 * Asks for one general use for PDFs, restores any saved answer, and on submit saves the answer to
 * the user's details, then shows the PDF tools setup screen. The next control stays enabled only
 * while a button is checked. A cached value either checks the button with a matching tag or is
 * written back into the free-text other field. submit checks that field, shows progress while the
 * update runs and logs analytics only in the success callback.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.fragments.tour.AccountSetupScreen2
import android.os.Bundle
import android.util.Log
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.util.errorDetails
import com.dorderio.core.util.hideKeyboard
import com.dorderio.core.util.log
import com.dorderio.core.util.setOnImeDone
import com.dorderio.core.util.showError
import com.dorderio.core.util.textOf
import com.dorderio.core.util.toKey
import kotlinx.android.synthetic.main.fragment_setup_pdf_user_type.*
import java.util.concurrent.CancellationException

class SetupScreenPdfUserType : AccountSetupScreen() {
    override val screen = Screen.SETUP_PDF_USER_TYPE

    override val layoutId: Int
        get() = R.layout.fragment_setup_pdf_user_type

    override fun onCreateView(savedInstanceState: Bundle?) {
        rgUserType.addOnButtonCheckedListener { group, _, _ ->
            AccountSetupScreen2.setNextEnabled(this, group.checkedButtonIds.isNotEmpty())
        }

        // Applies the enabled state for the selection as it is now; the listener only handles
        // changes made after this.
        AccountSetupScreen2.setNextEnabled(this, rgUserType.checkedButtonIds.isNotEmpty())

        etOther?.setOnImeDone { submit() }

        val option = Cache.userDetails?.get("pdf_general_use")?.firstOrNull()?.toKey()

        if (option != null) {
            val error = try {
                // If no view carries this tag, findViewWithTag gives null and reading id throws;
                // the caught error drives the fallback below.
                rgUserType.check(rgUserType.findViewWithTag<View>(option).id)
                null
            } catch (e: Throwable) {
                if (e is CancellationException)
                    throw e

                log(Log.VERBOSE, errorDetails(e))
                e
            }

            // Saved value has no matching button, so it was typed into the "other" field
            if (error != null) {
                if (option.startsWith(rbOther.tag.toString())) {
                    // With a button tagged other and a saved option of other Invoices, the tag and
                    // then one space are stripped, so the field shows Invoices.
                    etOther?.setText(option.removePrefix(rbOther.tag.toString()).removePrefix(" "))
                    rbOther?.isChecked = true
                }
            }
        }
    }

    override fun submit() {
        if (!AccountSetupScreen2.isReady(this))
            return

        rgUserType?.run {
            // The checked button's tag is the value that gets stored; for other, the typed text
            // follows after a space, which the restore code above splits back off.
            val selection = findViewById<View>(checkedButtonId)!!.tag.toString()
            val otherSelected = selection == rbOther.tag
            val otherText = if (otherSelected) etOther?.textOf ?: "" else ""

            etOther?.hideKeyboard()

            // An empty other text only shows an error, so no update is sent.
            if (otherSelected && otherText.isEmpty()) {
                etOther?.showError(R.string.must_not_be_empty)
            } else {
                setProgressVisibility(View.VISIBLE)

                activity?.updateUserDetails(
                    "pdf_general_use" to (selection + if (otherSelected) " $otherText" else ""),
                    onResponse = { _ ->
                        setProgressVisibility(View.GONE)
                        true
                    }
                ) {
                    Analytics.logEvent("pdf_general_use", mapOf("value" to selection))

                    if (otherSelected)
                        Analytics.logEvent("pdf_general_use_other", mapOf("value" to otherText))

                    showScreen(Screen.SETUP_PDF_TOOLS, false)
                }
            }
        }
    }
}
