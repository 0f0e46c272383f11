/*
 * Shows a setup step that collects a company phone number and e-mail, checks them locally and
 * posts them as a lead. The inputs are cleaned while the user types. Submission starts from either
 * the dialog's positive button or the done action on the e-mail field, and both run submit(). A
 * successful post records analytics and dismisses the dialog. finishOrContinue reads the submitted
 * flag to decide between closing the activity and opening the business onboarding intro.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.setup.SetupAnalytics
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.postSetupLead
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.ViewErrors
import com.dorderio.core.util.afterTextChanged
import com.dorderio.core.util.onEnterDone
import com.dorderio.core.util.textOf
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import com.dorderio.dynamic.TextView

class SetupLead : SetupDialogFragment() {

    override val screen: DialogScreen
        get() = DialogScreen.SETUP_LEAD

    override val stepIndex: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.dialog_setup_lead

    override fun setupButtons(builder: AlertDialog.Builder) {
        // An empty listener is enough to make the builder create the positive button; setupDialog
        // replaces its click handler so a failed check does not close the dialog.
        builder.setPositiveButton(R.string.submit) { _, _ -> }
    }

    /**
     * Set by submit() once the checks pass and the request starts; finishOrContinue uses it to
     * choose between finishing the activity and continuing onboarding.
     */
    var submitted = false

    override fun setupViews(savedInstanceState: Bundle?) {
        SetupAnalytics.viewed(this)

        requireView().findViewById<ImageView>(R.id.bClose).setOnClickListener { dismiss() }

        requireView().findViewById<TextView>(R.id.tvTitle).text = CoreUtils.fromHtml(ColorHelper.string(R.string.our_business_solution_we_brand_may_be_suitable_for_your_organization))

        // Country codes are entered without leading zeros and without the extra digit after a leading 1
        requireView().findViewById<TextInputEditText>(R.id.etPhoneCountryCode).afterTextChanged {
            when {
                // For example, typing 0 and then 4 first clears the "0" and then leaves "4".
                it.startsWith('0') -> it.delete(0, 1)
                // A 1 followed by 0 or 1 loses that second digit, so typing 1 then 1 leaves "1",
                // while "12" or "44" are kept.
                it.startsWith("10") || it.startsWith("11") -> it.delete(1, 2)
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.etPhoneNumber).afterTextChanged {
            // One leading zero is removed per change, so the number matches the form that follows
            // the country code in "+code number".
            if (it.startsWith('0'))
                it.delete(0, 1)
        }

        requireView().findViewById<TextInputEditText>(R.id.etEmail).onEnterDone {
            submit()
        }
    }

    override fun setupDialog(d: AlertDialog) {
        SetupAnalytics.dialogShown(this)

        // Routing the click to submit() keeps the dialog open unless submit() itself dismisses it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
    }

    override fun finishOrContinue() {
        // Nothing is opened when isReady is false, but onFinished still runs in every case.
        if (isReady) {
            if (submitted)
                activity?.finish()
            else
                showScreen(Screen.BUSINESS_ONBOARDING_INTRO, false)
        }

        onFinished()
    }

    fun submit() {
        val etPhoneCountryCode = requireView().findViewById<TextInputEditText>(R.id.etPhoneCountryCode)
        val etPhoneNumber = requireView().findViewById<TextInputEditText>(R.id.etPhoneNumber)
        val etEmail = requireView().findViewById<TextInputEditText>(R.id.etEmail)

        // Errors from an earlier attempt are cleared first so only the current problems are shown.
        ViewErrors.clear(etPhoneCountryCode, etPhoneNumber, etEmail)

        val phoneCountryCode = etPhoneCountryCode.textOf
        val phoneNumber = etPhoneNumber.textOf
        val email = etEmail.textOf

        // The phone checks record errors without returning, so phone and e-mail errors can all
        // appear after one attempt.
        var hasError = false

        // A country code is needed only when a number is given; leaving both empty is allowed.
        if (phoneCountryCode.isEmpty() && phoneNumber.isNotEmpty()) {
            CoreUtils.showError(etPhoneCountryCode, R.string.please_specify)
            hasError = true
        }

        // A non-empty number needs at least 4 characters: "123" fails and "1234" passes.
        if (phoneNumber.isNotEmpty() && phoneNumber.length < 4) {
            CoreUtils.showError(etPhoneNumber, R.string.please_specify)
            hasError = true
        }

        // An invalid e-mail shows its error and skips the rest; phone errors alone stop the
        // submission only inside the else branch.
        if (email.isEmpty() || !email.isValidEmail())
            CoreUtils.showError(etEmail, R.string.please_enter_a_valid_email_address)
        else {
            if (hasError)
                return

            // Already submitting
            if (requireView().findViewById<View>(R.id.progressMain)?.visibility == View.VISIBLE)
                // The progress view serves as an in-flight flag, so a second tap or a second done
                // action while the request runs is ignored.
                return

            submitted = true

            // Country code 44 and number 7700900 become "+44 7700900"; an empty number gives an
            // empty string, which also skips the phone analytics event below.
            val formattedNumber = if (phoneNumber.isNotEmpty()) "+$phoneCountryCode $phoneNumber" else ""

            setProgressVisibility(View.VISIBLE)

            // Without an argReason argument the analytics events use "Warm start".
            val reason = CoreUtils.args(this).getString("argReason") ?: "Warm start"

            // On error the progress view is hidden again so a new submit can pass the in-flight
            // check; the error lambda returns true to the helper.
            activity?.postSetupLead(
                "company_phone_number" to formattedNumber,
                "company_email" to email,
                onError = { _ ->
                    setProgressVisibility(View.GONE)
                    true
                }
            ) {
                if (formattedNumber.isNotEmpty())
                    Analytics.track("company_phone_number", mapOf("reason" to reason))

                Analytics.track("company_email", mapOf("reason" to reason))

                // Dismissing after success leaves submitted true for finishOrContinue.
                dismiss()
            }
        }

    }

}
