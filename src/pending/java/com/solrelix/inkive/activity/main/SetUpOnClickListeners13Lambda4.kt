/*
 * Popover action that opens the sticker picker through the parent's activity and then closes the
 * popover. The clicked view is ignored.
 */
package com.solrelix.inkive.activity.main

import android.view.View

import com.solrelix.inkive.widget.PopoverRelativeView

import kotlin.jvm.functions.Function1

internal class SetUpOnClickListeners13Lambda4(private val parent: SetUpOnClickListeners13, private val popoverRelativeView: PopoverRelativeView) : Function1<View?, Unit> {
    override fun invoke(value: View?) {
        val activity = parent.activity
        activity.showStickerPicker()
        popoverRelativeView.dismiss()
    }
}
