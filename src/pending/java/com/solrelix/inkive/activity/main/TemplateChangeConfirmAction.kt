/*
 * Runs when the template change is confirmed. It requests the current template through the web
 * bridge, with TemplateInfoAction handling the reply, and then sends the template command to the
 * web view.
 */
package com.solrelix.inkive.activity.main

import android.content.DialogInterface
import kotlinx.android.synthetic.main.activity_edgeless_editor.*

class TemplateChangeConfirmAction(private val dialogAction: TemplateChangeDialogAction) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        val activity = dialogAction.outer.activity
        // If webBridge is null, the request is skipped, but the command below is still sent.
        activity.webBridge?.request("design.get.template", TemplateInfoAction(activity))
        WebViewUtils.sendCommand(activity.webView, "template")
    }
}
