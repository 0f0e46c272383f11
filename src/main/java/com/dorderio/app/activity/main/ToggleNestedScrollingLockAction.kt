/*
 * A singleton function that, when invoked, builds the cmdToggleNestedScrollingLock command event
 * and sends it with 0L.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CommandEvent

internal object ToggleNestedScrollingLockAction : () -> Unit {
    override fun invoke() {
        CommandEvent("cmdToggleNestedScrollingLock", null, 0, null, null, null, null, 0, null, null, true).send(0L)
    }
}
