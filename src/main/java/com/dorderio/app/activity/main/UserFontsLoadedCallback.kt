/*
 * Marks user fonts as loaded, ignoring the boolean argument, then lets the shared EditorLoadGate
 * open the editor if the other loads are done.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

class UserFontsLoadedCallback(
    private val loadedUserFonts: Ref.BooleanRef,
    private val load: EditorLoadGate
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        loadedUserFonts.element = true
        load.loadWhenReady()
    }
}
