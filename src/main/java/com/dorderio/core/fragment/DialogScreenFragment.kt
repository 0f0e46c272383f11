package com.dorderio.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/** A screen shown as a dialog: inflates its layout into the dialog and sets up its views. */
abstract class DialogScreenFragment : DialogFragment() {
    enum class Type { NATIVE, SHEET }

    interface OnDismissListener {
        fun onDismiss(fragment: DialogScreenFragment)
    }

    open val name: String get() = javaClass.simpleName

    @LayoutRes
    open fun getLayoutResId(): Int = layoutRes

    @get:LayoutRes
    open val layoutRes: Int get() = 0

    /** How the dialog shows: a plain dialog or a bottom sheet; [type] follows [screenType]. */
    open val screenType: Type get() = Type.NATIVE
    open val type: Type get() = screenType
    open val isSheet: Boolean get() = type == Type.SHEET

    /** Whether a touch outside the dialog dismisses it. */
    open val isDismissOnTouchOutside: Boolean get() = true

    /** True while the fragment is not attached to an activity. */
    val inactive: Boolean get() = isDetached || activity == null

    /** The title shown at the dialog's top: [titleText], else [titleResId], from the "title" argument. */
    open val titleText: CharSequence? get() = arguments?.getCharSequence("title")
    open val titleResId: Int get() = arguments?.getInt("title_res") ?: 0

    open fun setupTitle(args: Bundle?) {}

    /** Runs once the view is created and its state restored. */
    open fun onViewBound(savedInstanceState: Bundle?) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog =
        (if (type == Type.SHEET) com.google.android.material.bottomsheet.BottomSheetDialog(requireContext(), theme) else super.onCreateDialog(savedInstanceState))
            .also { it.setCanceledOnTouchOutside(isDismissOnTouchOutside) }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setupTitle(arguments)
        onViewBound(savedInstanceState)
    }

    open fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    open fun _clearFindViewByIdCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutResId().takeIf { it != 0 }?.let { inflater.inflate(it, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateView(savedInstanceState)
    }

    open fun onCreateView(savedInstanceState: Bundle?) {}

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        (activity as? OnDismissListener)?.onDismiss(this)
    }
}
