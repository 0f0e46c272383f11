/*
 * Popover action that subscribes GetShapeCategoriesAndShowShapePicker1 to the
 * "factory.shapesCategories" bridge channel. It then evaluates
 * AppBridge.factories.shapes.getCategories() in the web view and closes the popover.
 */
package com.solrelix.inkive.activity.main

import android.view.View
import android.webkit.WebView

import com.solrelix.inkive.ViewIds
import com.solrelix.inkive.widget.PopoverRelativeView

import kotlin.jvm.functions.Function1

internal class SetUpOnClickListeners13Lambda3(private val parent: SetUpOnClickListeners13,
                                             private val popoverRelativeView: PopoverRelativeView) : Function1<View?, Unit> {
    override fun invoke(value: View?) {
        val activity = parent.activity
        // The subscription is made before the script is evaluated. If webBridge is null, the
        // script still runs but no handler is registered.
        activity.webBridge?.subscribe("factory.shapesCategories", GetShapeCategoriesAndShowShapePicker1(activity))
        WebViewUtils.evaluate(activity.findViewById<WebView>(ViewIds.webView), "AppBridge.factories.shapes.getCategories()")
        popoverRelativeView.dismiss()
    }
}
