package com.dorderio.app.fragments.tour

import android.app.Activity
import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.solrelix.dorderio.R

/** A step of the account setup shown in the setup activity: its Next button runs [onNext] while [nextEnabled]; the step goes on to other screens or dialogs, or leaves the setup. */
interface AccountSetupScreenBase {
    /** The setup activity that shows the step. */
    val hostActivity: ToolbarActivity?

    /** True while the Next button may be used. */
    var nextEnabled: Boolean

    /** Why the setup was opened: the "argReason" that its activity was started with; empty when none was given. */
    val reason: String
        get() = hostActivity?.intent?.getStringExtra("argReason").orEmpty()

    /** False while the step's progress shows, that is while an update is under way. */
    fun isIdle(): Boolean =
        (hostActivity?.findViewById<View>(R.id.progressMain) ?: hostActivity?.progressView)?.visibility != View.VISIBLE

    /** Enables or disables the Next button, see [nextEnabled]. */
    fun enableNext(enabled: Boolean) {
        nextEnabled = enabled
        hostActivity?.findViewById<View>(R.id.bNext)?.isEnabled = enabled
    }

    /** Reports that the step was opened, with the [reason] of the setup. */
    fun onStepCreated() {
        Analytics.track("Setup step", mapOf("step" to javaClass.simpleName, "reason" to reason))
    }

    /** Sends what the user chose in the step, then goes on. */
    fun onNext()

    /** Leaves the step without an answer. */
    fun skip()

    /** Shows [fragment] as the next step, on the back stack so that back returns to this one; [immediately] runs the change at once. */
    fun showFragment(fragment: ScreenFragment, immediately: Boolean = false) {
        val activity = hostActivity as? ContainerActivity ?: return
        activity.showFragment(fragment, addToBackStack = true)
        if (immediately)
            activity.supportFragmentManager.executePendingTransactions()
    }

    /** Shows the dialog [screen] over the step. */
    fun showDialog(screen: DialogScreen, immediately: Boolean = false) {
        hostActivity?.showDialog(screen.create(), immediately)
    }

    /** Closes the setup; [completed] tells the activity that started it whether the user finished it. */
    fun exitSetup(completed: Boolean) {
        hostActivity?.run {
            setResult(if (completed) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            finish()
        }
    }

    /** Shows [screen] as the next step, see [showFragment]. */
    fun showScreen(screen: Screen, immediately: Boolean = false) = showFragment(screen.create(), immediately)
}
