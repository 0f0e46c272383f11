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
    open fun getLayoutResId(): Int = 0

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
