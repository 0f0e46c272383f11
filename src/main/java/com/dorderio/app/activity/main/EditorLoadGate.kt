/*
 * Opens the editor URL only once the user, user fonts and company fonts are all loaded. Each
 * loader's callback sets its shared flag and calls loadWhenReady.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

class EditorLoadGate(
    private val activity: DesignEditorActivity,
    private val loadedUser: Ref.BooleanRef,
    private val loadedUserFonts: Ref.BooleanRef,
    private val loadedCompanyFonts: Ref.BooleanRef,
    private val passedInUrl: String
) : () -> Boolean {
    override fun invoke(): Boolean = loadWhenReady()

    fun loadWhenReady(): Boolean {
        // Locking on the activity makes the three-flag check and the load one step for callbacks
        // on different threads; the result says whether loading started.
        synchronized(activity) {
            if (loadedUser.element && loadedUserFonts.element && loadedCompanyFonts.element) {
                DesignEditorActivity.loadEditorUrl(activity, passedInUrl)
                return true
            }
            return false
        }
    }
}
