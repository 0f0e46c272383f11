package com.dorderio.core.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A screen shown as a dialog: [createDialog] makes the dialog, of its [type], the fragment's layout
 * fills it and [onCreateView] sets up its views.
 */
abstract class DialogScreenFragment : DialogFragment() {
    enum class Type { NATIVE, SHEET }

    interface OnDismissListener {
        fun onDismiss(fragment: DialogScreenFragment)
    }

    open val name: String get() = javaClass.simpleName

    /** A native dialog or a bottom sheet. */
    open val type: Type get() = Type.NATIVE

    /** The layout shown in the dialog; 0 for a dialog that makes its own views. */
    @get:LayoutRes
    open val layoutId: Int get() = 0

    /** True once the dialog was dismissed or cancelled. */
    var dismissed = false
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttached(context)
    }

    /** Called once the fragment is attached to [context], its host. */
    open fun onAttached(context: Context?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutId.takeIf { it != 0 }?.let { inflater.inflate(it, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(savedInstanceState)
    }

    open fun onCreateView(savedInstanceState: Bundle?) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        createDialog(savedInstanceState).apply {
            setOnShowListener { onDialogShown(this) }
        }

    /** Makes the dialog that the fragment's layout fills: a bottom sheet for [Type.SHEET]. */
    open fun createDialog(savedInstanceState: Bundle?): Dialog = when (type) {
        Type.SHEET -> BottomSheetDialog(requireContext(), theme)
        Type.NATIVE -> AppCompatDialog(requireContext(), theme)
    }

    /** Called once [d] is shown, when its buttons and views can be reached. */
    open fun onDialogShown(d: Dialog) {}

    override fun onStart() {
        super.onStart()
        dialog?.let { setDialogLayout(it) }
    }

    /** Sizes the window of [d] once it is shown; the dialog's own size by default. */
    open fun setDialogLayout(d: Dialog) {}

    override fun onDismiss(dialog: DialogInterface) {
        dismissed = true
        super.onDismiss(dialog)
        (activity as? OnDismissListener)?.onDismiss(this)
    }
}
