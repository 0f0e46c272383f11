package com.dorderio.app.fragments.tour

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.setup.SetupAnalytics
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.solrelix.dorderio.R

/**
 * A step of the account setup asked in an alert dialog: its layout is the dialog's view, [setupButtons]
 * adds the dialog's buttons, and [finishOrContinue] runs once the dialog is gone.
 */
abstract class SetupDialogFragment : DialogScreenFragment() {

    /** The dialog's constant. */
    open val screen: DialogScreen? get() = null

    /** The step's place in the setup, which the analytics report; [stepIndex] is the same. */
    open val startIndex: Int get() = 0

    open val stepIndex: Int get() = startIndex

    override val name: String get() = screen?.name ?: super.name

    /** True while the setup activity can still go on to another step. */
    val isReady: Boolean get() = activity?.isFinishing == false

    private var contentView: View? = null

    /** Adds the dialog's buttons; [setupButtons] is the same. */
    override fun addDialogButtons(builder: AlertDialog.Builder) {}

    open fun setupButtons(builder: AlertDialog.Builder) = addDialogButtons(builder)

    /** Sets up the views of the layout once they are made. */
    override fun setupViews(savedInstanceState: Bundle?) {}

    /** Called once [d] shows, when its buttons can be reached; [setupDialog] is the same. */
    open fun onDialogShown(d: AlertDialog) {}

    open fun setupDialog(d: AlertDialog) = onDialogShown(d)

    /** Goes on once the dialog is gone; by default the step only ends, see [onFinished]. */
    open fun finishOrContinue() = onFinished()

    /** Reports that the step ended. */
    open fun onFinished() = SetupAnalytics.finished(this)

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        contentView = layoutId.takeIf { it != 0 }?.let { LayoutInflater.from(requireContext()).inflate(it, null, false) }
        contentView?.let { builder.setView(it) }
        setupButtons(builder)
        return builder.create()
    }

    /** The view that [createDialog] made, which the alert dialog shows. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = contentView

    override fun onCreateView(savedInstanceState: Bundle?) = setupViews(savedInstanceState)

    override fun onDialogShown(d: Dialog) {
        (d as? AlertDialog)?.let { setupDialog(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        finishOrContinue()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }

    /** Shows or hides the dialog's progress view. */
    fun setProgressVisibility(visibility: Int) {
        view?.findViewById<View>(R.id.progressMain)?.visibility = visibility
    }

    /** Shows [screen] as the next step of the setup activity; [animate] is not used. */
    fun showScreen(screen: Screen, animate: Boolean) {
        (activity as? ContainerActivity)?.showFragment(screen.create(), addToBackStack = true)
    }

    /** Closes this dialog and shows the dialog [screen] in its place. */
    fun switchDialog(screen: DialogScreen, immediately: Boolean) {
        val host = activity as? ToolbarActivity
        dismiss()
        host?.showDialog(screen.create(), immediately)
    }
}
