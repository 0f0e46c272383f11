/*
 * Runs a setup dialog step that asks for a company name and up to three taglines. It fills the
 * fields from loaded placeholder values and saves them back as user placeholders. Views are found
 * through a per-fragment id cache, which clearViewCache empties. The Next button and the done
 * action of the long tagline field both call submit, which checks the fields, shows progress and
 * sends the four values. On success, submit records analytics and finishes the step. In the LOGO
 * micro app, the medium and long tagline inputs are hidden.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.DorderioIds
import com.dorderio.app.DialogScreen
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.updateUserPlaceholders
import com.dorderio.core.util.FormUtils
import com.dorderio.core.util.onEditorDone
import com.dorderio.core.util.showError
import com.dorderio.core.util.textString
import com.dorderio.core.view.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SetupPlaceholdersCompany :
    SetupPlaceholders() {

    /**
     * Maps view ids to views found in the current fragment view. Entries stay until clearViewCache
     * runs, so a rebuilt view would otherwise be served its old views.
     */
    val viewCache = mutableMapOf<Int, View?>()

    private val dialogScreen: DialogScreen? = DialogScreen.SETUP_PLACEHOLDERS_COMPANY
        override fun screen() = dialogScreen

    override fun refreshView(): View? = findViewCached(DorderioIds.bRefresh)

    override val contentView: LinearLayout? get() = findViewCached(DorderioIds.llContent) as LinearLayout?

    override fun onDataLoaded(placeholders: Map<String, Collection<String>>) {
        (findViewCached(DorderioIds.etCompanyName) as TextInputEditText)
                .setText(placeholders["company_name"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etShortTagline) as TextInputEditText)
                .setText(placeholders["slogan_short"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etMediumTagline) as TextInputEditText)
                .setText(placeholders["slogan_medium"]?.firstOrNull().orEmpty())
        (findViewCached(DorderioIds.etLongTagline) as TextInputEditText).run {
            // Each placeholder key maps to a collection, and only its first value is shown. A
            // missing key or an empty collection leaves the field empty.
            setText(placeholders["slogan_long"]?.firstOrNull().orEmpty())

            // The keyboard's done action on the last field submits, just as the Next button does.
            onEditorDone {
                submit()
            }
        }
    }

    /**
     * Returns the cached view when there is one; otherwise it searches the fragment view and
     * caches a hit. If there is no fragment view or the search finds nothing, it returns null
     * without caching, so the next call searches again.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    /**
     * Checks and saves the four fields. With an empty name and the short tagline "Fast", the error
     * flag is set, nothing is saved and progress is hidden. With the name "Acme" and an empty
     * short tagline, only that field's error shows. With both filled, all four values are sent,
     * and the medium and long taglines may be empty.
     */
    fun submit() {
        // The progress view also serves as an in-flight flag. It stays visible while a save runs,
        // so repeated clicks or done actions stop here.
        if (findViewCached(DorderioIds.progressMain)?.visibility == View.VISIBLE)
            return

        setProgressVisibility(View.VISIBLE)

        // Clears errors left from an earlier attempt before new ones are shown.
        FormUtils.resetErrors(
                findViewCached(DorderioIds.etCompanyName) as TextInputEditText,
                findViewCached(DorderioIds.etShortTagline) as TextInputEditText,
                findViewCached(DorderioIds.etMediumTagline) as TextInputEditText,
                findViewCached(DorderioIds.etLongTagline) as TextInputEditText
        )

        val companyName = (findViewCached(DorderioIds.etCompanyName) as TextInputEditText).textString
        val sloganShort = (findViewCached(DorderioIds.etShortTagline) as TextInputEditText).textString
        val sloganMedium = (findViewCached(DorderioIds.etMediumTagline) as TextInputEditText).textString
        val sloganLong = (findViewCached(DorderioIds.etLongTagline) as TextInputEditText).textString

        var error = false

        if (companyName.isEmpty()) {
            (findViewCached(DorderioIds.etCompanyName) as TextInputEditText).showError(R.string.must_not_be_empty)
            error = true
        }

        // Both required checks run before deciding, so an empty name and an empty short tagline
        // show their errors together.
        if (sloganShort.isEmpty()) {
            (findViewCached(DorderioIds.etShortTagline) as TextInputEditText).showError(R.string.must_not_be_empty)
        } else if (!error) {
            // On failure, progress is hidden so the user can try again, and the handler returns
            // true to updateUserPlaceholders.
            activity?.updateUserPlaceholders(
                "company_name" to companyName,
                "slogan_short" to sloganShort,
                "slogan_medium" to sloganMedium,
                "slogan_long" to sloganLong,
                onError = { _ ->
                    setProgressVisibility(View.GONE)
                    true
                }
            ) {
                // Only non-empty values are tracked, so an empty medium or long tagline records no
                // event.
                if (companyName.isNotEmpty()) Analytics.trackEvent("company_name", true, true)
                if (sloganShort.isNotEmpty()) Analytics.trackEvent("slogan_short", true, true)
                if (sloganMedium.isNotEmpty()) Analytics.trackEvent("slogan_medium", true, true)
                if (sloganLong.isNotEmpty()) Analytics.trackEvent("slogan_long", true, true)
                // Progress is not hidden here; FormatGroup is asked to finish the step.
                FormatGroup.finishStep(this)
            }

            // Returns so that the progress stays shown while the request runs, which blocks a
            // second submit until onError hides it.
            return
        }

        // Reached only when a check failed, so the user can correct the fields.
        setProgressVisibility(View.GONE)
    }

    /**
     * A listener set through the builder would close the dialog after any click. The empty
     * listener only makes the button exist, and onDialogCreated replaces it so a failed check
     * keeps the dialog open.
     */
    override fun onBuildDialog(builder: AlertDialog.Builder) {
        super.onBuildDialog(builder)
        // The real click handler is set in onDialogCreated
        builder.setPositiveButton(R.string.next) { _, _ -> }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // In the LOGO micro app, only the name and short tagline are asked for. The hidden fields
        // are still read and sent by submit, with whatever onDataLoaded put in them.
        when (AppConfig.microApp) {
            MicroApp.LOGO -> {
                (findViewCached(DorderioIds.tilMediumTagline) as TextInputLayout).visibility = View.GONE
                (findViewCached(DorderioIds.tilLongTagline) as TextInputLayout).visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Emptying the cache makes findViewCached search the current fragment view again.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * getButton needs the created dialog, which is why the Next handler is bound here rather than
     * in onBuildDialog.
     */
    override fun onDialogCreated(d: AlertDialog) {
        com.dorderio.app.fragments.tour.setup.SetupAnalytics.dialogShown(this)
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { submit() }
    }
}
