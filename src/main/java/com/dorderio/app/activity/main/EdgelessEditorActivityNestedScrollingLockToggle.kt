/*
 * Posts a cmdToggleNestedScrollingLock command event with data set to true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CommandEvent

object EdgelessEditorActivityNestedScrollingLockToggle : Function0<Unit> {
  override operator fun invoke() {
    CommandEvent("cmdToggleNestedScrollingLock", data = true).post(0L)
  }
}
