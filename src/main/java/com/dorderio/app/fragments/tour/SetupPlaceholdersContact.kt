/*
 * Runs a setup dialog step for a company's website, email, phone number and two address lines. It
 * fills the fields from loaded placeholder values and saves all five back as user placeholders
 * without checking them. Views come from a per-fragment id cache, which clearViewCache empties.
 * The Next button and the done action of the second address line call submit, which shows progress
 * and sends the values. On success, submit records analytics for the non-empty values and finishes
 * the step. A text-change handler on the phone field rewrites its leading characters as the user
 * types.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.DorderioIds
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.updateUserPlaceholders
import com.dorderio.core.util.afterTextChanged
import com.dorderio.core.util.onEditorDone
import com.dorderio.core.util.textString
import com.dorderio.core.view.TextInputEditText

class SetupPlaceholdersContact :
    SetupPlaceholders() {

    /**
     * Maps view ids to views in the current fragment view. Entries stay until clearViewCache runs.
     */
    val viewCache = mutableMapOf<Int, View?>()

    private val dialogScreen: DialogScreen? = DialogScreen.SETUP_PLACEHOLDERS_CONTACT
        override fun screen() = dialogScreen

    override fun refreshView(): View? = findViewCached(DorderioIds.bRefresh)

    override val contentView: LinearLayout? get() = findViewCached(DorderioIds.llContent) as LinearLayout?

    override fun onDataLoaded(placeholders: Map<String, Collection<String>>) {
        (findViewCached(DorderioIds.etWebsiteUrl) as TextInputEditText)
                .setText(placeholders["company_website"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etEmail) as TextInputEditText)
                .setText(placeholders["company_email"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etPhoneNumber) as TextInputEditText)
                .setText(placeholders["company_phone_number"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etAddressLine1) as TextInputEditText)
                .setText(placeholders["address_line_1"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etAddressLine2) as TextInputEditText).run {
            // Only the first value of each placeholder key is shown, and a missing key gives an
            // empty field.
            setText(placeholders["address_line_2"]?.firstOrNull().orEmpty())

            // The done action on the last field submits, just as the Next button does.
            onEditorDone {
                submit()
            }
        }
    }

    /**
     * Returns the cached view or searches the fragment view and caches a hit. A miss, or a missing
     * fragment view, returns null uncached, so the next call searches again.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    fun submit() {
        // The visible progress view marks a save in flight, so repeated clicks stop here.
        if (findViewCached(DorderioIds.progressMain)?.visibility == View.VISIBLE)
            return

        setProgressVisibility(View.VISIBLE)

        // Fields are read as typed, and all five are sent with empty ones included; unlike the
        // company step, no field is required.
        val website = (findViewCached(DorderioIds.etWebsiteUrl) as TextInputEditText).textString
        val email = (findViewCached(DorderioIds.etEmail) as TextInputEditText).textString
        val phoneNumber = (findViewCached(DorderioIds.etPhoneNumber) as TextInputEditText).textString
        val addressLine1 = (findViewCached(DorderioIds.etAddressLine1) as TextInputEditText).textString
        val addressLine2 = (findViewCached(DorderioIds.etAddressLine2) as TextInputEditText).textString

        // On failure, progress is hidden so the user can try again, and the handler returns true
        // to updateUserPlaceholders.
        activity?.updateUserPlaceholders(
            "company_website" to website,
            "company_email" to email,
            "company_phone_number" to phoneNumber,
            "address_line_1" to addressLine1,
            "address_line_2" to addressLine2,
            onError = { _ ->
                setProgressVisibility(View.GONE)
                true
            }
        ) {
            // Events are recorded only for fields that were filled in.
            if (website.isNotEmpty()) Analytics.trackEvent("company_website", true, true)
            if (email.isNotEmpty()) Analytics.trackEvent("company_email", true, true)
            if (phoneNumber.isNotEmpty()) Analytics.trackEvent("company_phone_number", true, true)
            if (addressLine1.isNotEmpty()) Analytics.trackEvent("address_line_1", true, true)
            if (addressLine2.isNotEmpty()) Analytics.trackEvent("address_line_2", true, true)
            // Progress stays visible on success while FormatGroup finishes the step.
            FormatGroup.finishStep(this)
        }
    }

    /**
     * The empty listener only creates the button; onDialogCreated swaps it for submit so that
     * clicking does not close the dialog on its own.
     */
    override fun onBuildDialog(builder: AlertDialog.Builder) {
        super.onBuildDialog(builder)
        // The real click handler is set in onDialogCreated
        builder.setPositiveButton(R.string.next) { _, _ -> }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Keeps a leading '+' and removes a '0' after '+' or after '+1'
        (findViewCached(DorderioIds.etPhoneNumber) as TextInputEditText).afterTextChanged {
            // Text "49" becomes "+49", and an empty text becomes "+". "+0" loses the character at
            // index 1 and leaves "+". Both "+10" and "+11" lose the character at index 2 and
            // become "+1", so a '1' after "+1" is removed as well as a '0'.
            if (!it.startsWith('+')) {
                it.insert(0, "+")
            } else if (it.startsWith("+0")) {
                it.delete(1, 2)
            } else if (it.startsWith("+10") || it.startsWith("+11")) {
                it.delete(2, 3)
            }
        }
    }

    /**
     * Emptying the cache makes findViewCached search the current fragment view again.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The Next handler is bound once the dialog exists, because getButton needs the created
     * dialog.
     */
    override fun onDialogCreated(d: AlertDialog) {
        com.dorderio.app.fragments.tour.setup.SetupAnalytics.dialogShown(this)
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
    }
}
