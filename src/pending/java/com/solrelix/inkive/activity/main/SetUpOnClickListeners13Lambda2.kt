/*
 * Popover menu action that closes the popover and then opens the background picker through the
 * parent's activity. The clicked view is ignored.
 */
package com.solrelix.inkive.activity.main

import android.view.View

import com.solrelix.inkive.widget.PopoverRelativeView

import kotlin.jvm.functions.Function1

internal class SetUpOnClickListeners13Lambda2(private val parent: SetUpOnClickListeners13,
                                             private val popoverRelativeView: PopoverRelativeView) : Function1<View?, Unit> {
    override fun invoke(value: View?) {
        popoverRelativeView.dismiss()
        parent.activity.showBackgroundPicker()
    }
}
