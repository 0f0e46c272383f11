/*
 * Callback for when the user has loaded: it sets the shared user flag and then tries to start the
 * editor again.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class EditorLoadedAction(
    private val loadedUser: Ref.BooleanRef,
    private val activity: DesignEditorActivity,
    private val loadedUserFonts: Ref.BooleanRef,
    private val loadedCompanyFonts: Ref.BooleanRef,
    private val passedInUrl: String
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        // The flag is set before tryLoadEditor runs, so that call sees the user step as finished
        // along with the two font flags.
        loadedUser.element = true
        DesignEditorActivity.tryLoadEditor(
            loadedUser,
            activity,
            loadedUserFonts,
            loadedCompanyFonts,
            passedInUrl
        )
    }
}
