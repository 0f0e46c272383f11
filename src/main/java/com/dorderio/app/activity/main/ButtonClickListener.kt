/*
 * Runs the given RedoAction's redo on every click of the view.
 */
package com.dorderio.app.activity.main

import android.view.View

class ButtonClickListener(
  private val action: RedoAction
) : View.OnClickListener {
  override fun onClick(v: View) {
    action.redo()
  }
}
