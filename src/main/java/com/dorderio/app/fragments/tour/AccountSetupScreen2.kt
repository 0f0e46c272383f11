package com.dorderio.app.fragments.tour

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ScreenInfo
import com.solrelix.dorderio.R

/** A step of the account setup: its activity shows one step at a time, and the Next button submits the step while it is active. */
interface AccountSetupScreen2 {
    /** The step as a fragment. */
    val fragment: Fragment

    /** The setup activity that shows the step. */
    fun getToolbarActivity(): ToolbarActivity?

    /** Why the setup was opened: the "argReason" that its activity was started with; empty when none was given. */
    val reason: String
        get() = fragment.activity?.intent?.getStringExtra("argReason").orEmpty()

    /** True while the step may be submitted. */
    var active: Boolean

    /** True when the step may be submitted; the same as [isActive]. */
    val allButtonsExhibitValues: Boolean get() = isReady(this)

    /** Runs when the setup starts with this step. */
    fun onSetupStart()

    /** Keeps the step from being submitted again. */
    fun deactivate()

    /** Sends what the user chose in the step, then goes on to the next one. */
    fun submit()

    /** Receives the events posted while the step is shown; it needs none by default. */
    fun onEventMainThread(event: Event) {}

    /** Enables or disables the Next button, see [setNextEnabled]. */
    fun updateNextButton(enabled: Boolean) = setNextEnabled(this, enabled)

    /** Shows [screen] as the next step, on the back stack so that back returns to this one; [animate] is not used. */
    fun showScreen(screen: ScreenInfo, animate: Boolean) {
        (getToolbarActivity() as? ContainerActivity)?.showFragment(screen.create(), addToBackStack = true)
    }

    /** Returns to the step before this one. */
    fun goBack() {
        fragment.parentFragmentManager.popBackStack()
    }

    /** The same as [showScreen]. */
    fun openScreen(screen: ScreenInfo, animate: Boolean) = showScreen(screen, animate)

    companion object {
        /** Makes [step] active or not, and enables or disables the setup activity's Next button to match. */
        fun setNextEnabled(step: AccountSetupScreen2, enabled: Boolean) {
            step.active = enabled
            step.getToolbarActivity()?.findViewById<View>(R.id.bNext)?.isEnabled = enabled
        }

        /** True when [step] may be submitted. */
        fun isReady(step: AccountSetupScreen2): Boolean = step.active
    }
}

/**
 * The same as [AccountSetupScreen2.active]; setting it also enables or disables the Next button.
 * An extension, so that its setter does not clash with the one of [AccountSetupScreen2.active].
 */
var AccountSetupScreen2.isActive: Boolean
    get() = active
    set(value) = AccountSetupScreen2.setNextEnabled(this, value)
