/*
 * Marks the user as loaded, ignoring the boolean argument, and asks the shared EditorLoadGate
 * whether all loads are finished.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

class UserLoadedCallback(
    private val loadedUser: Ref.BooleanRef,
    private val load: EditorLoadGate
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        loadedUser.element = true
        load.loadWhenReady()
    }
}
