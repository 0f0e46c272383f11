/*
 * Onboarding step where a business user picks one company-size option from a grid, then saves it
 * to their user details when they press Next. Row selections from the recycler's `selected` flow
 * are narrowed to a single BusinessEmployees value in a state flow, and that value enables or
 * disables Next. After a successful save, enterprise users or sizes above 100 go to a form URL or
 * a lead dialog. Smaller sizes continue to the intro screen.
 */
package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.setPadding
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.BusinessEmployees
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.formUrl
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ems
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.openUrl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BusinessOnboardingEmployees : SelectionRecyclerFragment<BusinessEmployees>(), AccountSetupScreenBase {

    override val screen = Screen.BUSINESS_ONBOARDING_EMPLOYEES

    override var nextEnabled = true

    /**
     * Read once from the inherited getter on first access, then reused for every later read,
     * including the analytics event.
     */
    override val reason: String by lazy { super.reason }

    /**
     * Null means nothing is chosen yet, so Next stays disabled until a row is picked.
     */
    private var selectedEmployees = MutableStateFlow<BusinessEmployees?>(null)

    /**
     * Set from the "argEnterprise" argument in onCreate. It picks the preselected row and forces
     * the form or lead path in onNext.
     */
    private var enterprise = false

    override fun defaultItems() = BusinessEmployees.values().toList()

    override fun layoutId() = R.layout.fragment_business_onboarding_employees

    override fun recyclerLayoutId() = super.layoutId()

    // View type -2 is the header row
    override fun itemLayoutId(viewType: Int) =
        if (viewType == -2)
            R.layout.item_business_employees_header
        else
            R.layout.item_business_employees_option

    override fun createViewHolder(v: View, viewType: Int) =
        if (viewType == -2)
            object : Holder(v) {}
        else
            OptionViewHolder(v)

    override fun orientation() = 1

    override fun refreshOnCreate() = false

    /**
     * Two columns on a phone in portrait, and three in landscape or on a tablet.
     */
    override fun spanCount() = if (!isLandscape() && !isTablet) 2 else 3

    override val hostActivity: ToolbarActivity?
        get() = toolbarActivity

    /**
     * Both bases must report idle. onNext returns early otherwise.
     */
    override fun isIdle() = super<SelectionRecyclerFragment>.isIdle() && super<AccountSetupScreenBase>.isIdle()

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        recyclerView.setPadding(12.ems)

        // Only the first selected index is kept. For example, [3, 5] stores items[3], and an empty
        // list leaves the previous choice in place.
        selected.onEach {
            deselectAll()

            if (it.isNotEmpty())
                selectedEmployees.value = items[it.first()]
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        selectedEmployees.onEach {
            enableNext(it != null)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enterprise = arguments?.getBoolean("argEnterprise") ?: false

        // A position that is already set is kept. Otherwise enterprise users start on N101_500 and
        // others on the first item.
        if (preselectedPosition == null)
            preselectedPosition = if (enterprise)
                defaultItems().indexOf(BusinessEmployees.N101_500)
            else
                0

        // The step is reported only on first creation, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null)
            onStepCreated()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request 9201 returning RESULT_OK finishes the host activity. Any other result is
        // ignored.
        if (requestCode == 9201) {
            if (resultCode == Activity.RESULT_OK)
                activity?.finish()
        }
    }

    override fun onNext() {
        if (!isIdle()) return

        val se = selectedEmployees.value ?: return

        setProgressVisibility(View.VISIBLE)

        // Progress stays visible until the save finishes. The error handler hides it and returns
        // true.
        activity?.updateUserDetails("company_size" to se.value, onError = {
            setProgressVisibility(View.GONE)
            true
        }) {
            Analytics.track("company_size", mapOf("value" to se.value, "reason" to reason))

            setProgressVisibility(View.GONE)

            // For example, a count of 250 takes the form path, while a count of 50 for a
            // non-enterprise user goes to the intro screen.
            if (enterprise || se.count > 100) {
                // The key is "smb%20employees", with "%20enterprise" (URL-encoded spaces) appended
                // for enterprise users, resolved through formUrl. A null URL, or a missing
                // activity, falls back to the SETUP_LEAD dialog.
                val gfUrl = "smb%20employees".let { if (enterprise) "$it%20enterprise" else it }.formUrl

                if (gfUrl != null)
                    activity?.openUrl(gfUrl) ?: showDialog(DialogScreen.SETUP_LEAD)
                else
                    showDialog(DialogScreen.SETUP_LEAD)
            } else {
                showScreen(Screen.BUSINESS_ONBOARDING_INTRO)
            }
        }
    }

    override fun skip() {
        // Skipping leaves setup marked as not completed.
        exitSetup(false)
    }

    /**
     * This and the next three overrides route navigation to AccountSetupScreenBase's
     * implementations.
     */
    override fun showFragment(fragment: ScreenFragment, immediately: Boolean) {
        super<AccountSetupScreenBase>.showFragment(fragment, immediately)
    }

    override fun showDialog(screen: DialogScreen, immediately: Boolean) {
        super<AccountSetupScreenBase>.showDialog(screen, immediately)
    }

    override fun exitSetup(completed: Boolean) {
        super<AccountSetupScreenBase>.exitSetup(completed)
    }

    override fun showScreen(screen: Screen, immediately: Boolean) {
        super<AccountSetupScreenBase>.showScreen(screen, immediately)
    }

}
