/*
 * Loads user and company brand-kit fonts through runAll, then marks both font flags done and tries
 * to start the editor again.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.runAll
import kotlin.jvm.internal.Ref

internal suspend fun DesignEditorActivity.loadEditorFonts(
    loadedCompanyFonts: Ref.BooleanRef,
    loadedUserFonts: Ref.BooleanRef,
    loadedUser: Ref.BooleanRef,
    passedInUrl: String
) {
    loadedCompanyFonts.element = false
    loadedUserFonts.element = false

    runAll(
        this::fetchUserFonts,
        if (loadedCompanyFonts.element)
            null
        else
            this::fetchCompanyFonts
    )

    // The flags are set only after runAll returns, so the tryLoadEditor call below sees both font
    // steps finished.
    loadedUserFonts.element = true
    loadedCompanyFonts.element = true

    DesignEditorActivity.tryLoadEditor(
        loadedUser,
        this,
        loadedUserFonts,
        loadedCompanyFonts,
        passedInUrl
    )
}
