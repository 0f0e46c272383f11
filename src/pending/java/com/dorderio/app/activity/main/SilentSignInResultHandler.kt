package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.signOut

internal class SilentSignInResultHandler(
    private val activity: DesignEditorActivity,
    private val autoSave: Boolean,
    private val error: String?
) : Function2<Boolean, Company?, Unit> {

    /**
     * On success the save is retried with the original autoSave flag.
     */
    override fun invoke(success: Boolean, company: Company?) {
        if (success)
            DesignEditorActivity.Companion.run {
                activity.save("after silent sign in due to editor.page.saving.error $error", autoSave)
            }
        else {
            // On failure the user is signed out and the editor destroyed before logout runs with
            // the given company.
            activity.signOut()

            DesignEditorActivity.Companion.run {
                activity.destroyEditor()
            }

            AppConfig.logOut(activity, LogOutFlow.SILENT, company_ = company)
        }
    }
}
