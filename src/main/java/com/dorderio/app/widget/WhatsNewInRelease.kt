/*
 * Release-news bottom sheet. onCreate stores a shown value in preferences on first creation only.
 * onCreateView routes the action and try-now buttons through FragmentClickListener with ids 0 and
 * 1. createDialog makes the sheet neither hideable nor draggable. On dismissal, unless dismissed
 * is already true, it adds "business_onboarding" to the seen pages, sends them to the user profile
 * if that entry was new, then posts cmdShowcaseBusiness.
 */
package com.dorderio.app.widget

import android.app.Dialog
import android.os.Bundle
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.isInAppUpgradeAvailable
import com.dorderio.app.utilities.isUpgradeExternal
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.base.Prefs
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.bottomSheetBehavior
import com.dorderio.core.view.Button
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONObject

class WhatsNewInRelease : DialogScreenFragment() {
    override val title: String
        get() = "Whats New In Release"

    override val type: DialogScreenFragment.Type
        get() = DialogScreenFragment.Type.SHEET

    override val layoutId: Int
        get() = R.layout.dialog_whats_new_in_release

    override var dismissed = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Skips the collapsed state; nothing happens if the view or its behavior is null.
        view?.bottomSheetBehavior?.skipCollapsed = true

        requireView().findViewById<Button>(R.id.bAction).setOnClickListener(FragmentClickListener(this, 0))

        requireView().findViewById<Button>(R.id.bTryNow).setOnClickListener(FragmentClickListener(this, 1))

        requireView().findViewById<Button>(R.id.bTryNow).setText(ColorHelper.formatString(R.string.try_s, "Acme Teams"))

        // Uses the exit-to-app icon when no in-app upgrade is available or the upgrade is
        // external.
        if (!isInAppUpgradeAvailable() || isUpgradeExternal()) {
            requireView().findViewById<Button>(R.id.bTryNow).setIconResource(R.drawable.ic_exit_to_app_24dp)
        }
    }

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        return super.createDialog(savedInstanceState).apply {
            (this as? BottomSheetDialog)?.behavior?.let {
                it.isHideable = false
                it.isDraggable = false
            }
        }
    }

    override fun onDismissDialog() {
        // When dismissed is already true, nothing is recorded or posted.
        if (dismissed) return

        // toMutableSet makes a new set, so the stored set is not changed in place.
        val seenPages = Prefs.stringSet(Prefs.sharedPreferences(null), "seen_pages").toMutableSet()

        // Sends only when the entry is new, e.g. {"a"} becomes the JSON array
        // ["a","business_onboarding"]; the set is not written back to Prefs here.
        if (!seenPages.contains("business_onboarding")) {
            seenPages.add("business_onboarding")

            activity?.updateUserProfile(
                data = JSONObject().put("seen_pages", JSONArray().apply { seenPages.forEach { put(it) } }),
                callback = WhatsNewDismissAll
            )
        }

        // Posted whether or not the profile update was sent.
        com.dorderio.app.model.CommandEvent("cmdShowcaseBusiness").post(0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // savedInstanceState is null only on first creation, so recreation does not write the
        // value again.
        if (savedInstanceState == null) {
            Prefs.putInt(Prefs.sharedPreferences(null), "prefsKeyWhatsNewInReleaseVersionShown", 3)
        }
    }
}
