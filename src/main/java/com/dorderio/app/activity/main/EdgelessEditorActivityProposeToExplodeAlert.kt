/*
 * Fills an alert builder with two buttons: yes makes the web view perform the explode action and
 * then deselect everything, and cancel does nothing further.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.webkit.WebView
import com.solrelix.dorderio.R
import org.jetbrains.anko.AlertBuilder

class EdgelessEditorActivityProposeToExplodeAlert(private val activity: DesignEditorActivity) : Function1<AlertBuilder<DialogInterface>, Unit> {
  override operator fun invoke(builder: AlertBuilder<DialogInterface>) {
    builder.positiveButton(com.solrelix.dorderio.R.string.yes) {
      activity.findViewById<WebView>(R.id.webView).performAction("explode")
      activity.findViewById<WebView>(R.id.webView).sendCommand("deselect_all")
    }
    builder.negativeButton(android.R.string.cancel) {}
  }
}
