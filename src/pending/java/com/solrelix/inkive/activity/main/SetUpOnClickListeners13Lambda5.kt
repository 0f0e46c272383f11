/*
 * Closes the popover first, then asks the activity for the canvas size and passes it to
 * SetUpOnClickListeners13Lambda5Lambda1. That callback reaches the activity through this class's
 * public parent.
 */
package com.solrelix.inkive.activity.main

import android.view.View

import com.solrelix.inkive.widget.PopoverRelativeView

import kotlin.jvm.functions.Function1

internal class SetUpOnClickListeners13Lambda5(val parent: SetUpOnClickListeners13,
                                             private val popoverRelativeView: PopoverRelativeView) : Function1<View?, Unit> {
    override fun invoke(value: View?) {
        popoverRelativeView.dismiss()
        parent.activity.getCanvasSizeAndDo(SetUpOnClickListeners13Lambda5Lambda1(this))
    }
}
