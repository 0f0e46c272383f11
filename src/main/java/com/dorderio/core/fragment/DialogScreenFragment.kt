package com.dorderio.core.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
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

    /** The layout shown in the dialog; 0 for a dialog that makes its own views. */
    @get:LayoutRes
    open val layoutRes: Int get() = 0

    @LayoutRes
    open fun getLayoutResId(): Int = layoutRes

    @get:LayoutRes
    open val layoutId: Int get() = getLayoutResId()

    /** How the dialog shows: a plain dialog or a bottom sheet; [type] follows [screenType]. */
    open val screenType: Type get() = Type.NATIVE
    open val type: Type get() = screenType
    open val isSheet: Boolean get() = type == Type.SHEET

    /** Whether a touch outside the dialog dismisses it. */
    open val isDismissOnTouchOutside: Boolean get() = true

    /** True while the fragment is not attached to an activity. */
    val inactive: Boolean get() = isDetached || activity == null

    /** True once the dialog was dismissed or cancelled. */
    open var dismissed = false

    /** The title shown at the dialog's top: [titleText], else [titleResId], from the "title" argument. */
    open val titleText: CharSequence? get() = arguments?.getCharSequence("title")
    open val titleResId: Int get() = arguments?.getInt("title_res") ?: 0

    open fun setupTitle(args: Bundle?) {}

    /** Runs once the view is created and its state restored. */
    open fun onViewBound(savedInstanceState: Bundle?) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttached(context)
    }

    /** Called once the fragment is attached to [context], its host. */
    open fun onAttached(context: Context?) {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setupTitle(arguments)
        onViewBound(savedInstanceState)
    }

    open fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    open fun _clearFindViewByIdCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutId.takeIf { it != 0 }?.let { inflater.inflate(it, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(savedInstanceState)
    }

    open fun onCreateView(savedInstanceState: Bundle?) = setupViews(savedInstanceState)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        createDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(isDismissOnTouchOutside)
            setOnShowListener { onDialogShown(this) }
        }

    /**
     * Makes the dialog that the fragment's layout fills: a bottom sheet for [Type.SHEET]; with a
     * [toolbarTitle], an alert with that title and the buttons of [addDialogButtons].
     */
    open fun createDialog(savedInstanceState: Bundle?): Dialog = toolbarTitle?.let { title ->
        AlertDialog.Builder(requireContext()).setTitle(title).setView(FrameLayout(requireContext()).also { alertContent = it })
            .also { addDialogButtons(it) }.create()
    } ?: when (type) {
        Type.SHEET -> BottomSheetDialog(requireContext(), theme)
        Type.NATIVE -> AppCompatDialog(requireContext(), theme)
    }

    /** Called once [d] is shown, when its buttons and views can be reached. */
    open fun onDialogShown(d: Dialog) {}

    override fun onStart() {
        super.onStart()
        val d = dialog
        val content = alertContent
        if (d is AlertDialog && content != null) {
            // The alert puts its own layout in once shown; the fragment's view goes inside it.
            view?.let { v -> if (v.parent != content) { (v.parent as? ViewGroup)?.removeView(v); content.addView(v) } }
            bindDialogButtons(d)
        }
        dialog?.let { setDialogLayout(it) }
    }

    /** Sizes the window of [d] once it is shown; the dialog's own size by default. */
    open fun setDialogLayout(d: Dialog) {}

    override fun onDismiss(dialog: DialogInterface) {
        onDismissDialog()
        dismissed = true
        super.onDismiss(dialog)
        (activity as? OnDismissListener)?.onDismiss(this)
    }

    /** Called when the dialog is dismissed or cancelled, before [dismissed] is set. */
    open fun onDismissDialog() {}

    /** The dialog's name in the analytics of the screens shown; null for none. */
    open val title: String? get() = null

    /** The title of a dialog in the alert form, with buttons ([addDialogButtons]); null for none. */
    open val toolbarTitle: String? get() = null

    /** Where the alert shows the fragment's view. */
    private var alertContent: FrameLayout? = null

    /** Adds the buttons of the alert form. */
    open fun addDialogButtons(builder: AlertDialog.Builder) {}

    /** Binds the buttons of [d] once it shows. */
    open fun bindDialogButtons(d: AlertDialog) {}

    /** Forgets the views looked up so far, with the fragment's view. */
    open fun clearFindViewByIdCache() {}

    override fun onDestroyView() {
        clearFindViewByIdCache()
        super.onDestroyView()
    }

    companion object {
        /** A bottom sheet on [context], as the screens' sheets are shown. */
        fun createBottomSheetDialog(context: android.content.Context): BottomSheetDialog = BottomSheetDialog(context)
    }

    /** Sets up the views of the layout once they are made. */
    open fun setupViews(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog with onEvent* handlers hears the commands posted on the event bus while it lives, as a screen does.
        if (javaClass.methods.any { it.name.startsWith("onEvent") } && !de.greenrobot.event.EventBus.getDefault().isRegistered(this))
            de.greenrobot.event.EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
