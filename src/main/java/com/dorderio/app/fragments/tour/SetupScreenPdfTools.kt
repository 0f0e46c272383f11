/*
 * Shows a toggle group of PDF-tool choices during account setup and pre-checks the ones cached
 * under "pdf_specific_use". On submit it sends the tag of each checked button as a user detail.
 * The isActive flag follows whether anything is checked and gates submit. After a successful
 * update each value is logged and the activity finishes, while a failure hides the progress view
 * again.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.tryIgnore
import kotlinx.android.synthetic.main.fragment_setup_pdf_tools.*

class SetupScreenPdfTools : AccountSetupScreen() {
    override val screen: Screen
        get() = Screen.SETUP_PDF_TOOLS

    override fun setUpViews(savedInstanceState: Bundle?) {
        // Keeps isActive in step with the group, so submit works only while at least one button is
        // checked.
        llUserTools.addOnButtonCheckedListener { group, _, _ -> isActive = group.checkedButtonIds.isNotEmpty() }

        isActive = llUserTools.checkedButtonIds.isNotEmpty()

        // Cached values are matched to buttons by tag once layout is done, and tryIgnore swallows
        // the error for a value whose tag no button carries.
        Cache.specificUse?.get("pdf_specific_use")?.let { uses ->
            llUserTools.onLaidOut {
                uses.forEach {
                    tryIgnore {
                        check(findViewWithTag<View>(it).id)
                    }
                }
            }
        }
    }

    override fun submit() {
        if (!isActive) return

        // Returns if the view is already gone.
        val bg = llUserTools ?: return

        setProgressVisibility(View.VISIBLE)

        // Each checked button carries its value in its tag
        val values = bg.checkedButtonIds.map { bg.findViewById<View>(it)!!.tag.toString() }

        // The failure callback only hides the progress, so the user stays on this screen and can
        // try again.
        activity?.updateUserDetails(*values.map { "pdf_specific_use" to it }.toTypedArray(), failure = { setProgressVisibility(View.GONE); true }) {
            values.forEach {
                Analytics.trackEvent("pdf_specific_use", mapOf("value" to it))
            }

            activity?.finish()
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_setup_pdf_tools
}
