/*
 * Handles the outcome of a silent sign-in made after a saving error. On success it retries the
 * save with the captured autoSave flag. On failure it signs out, destroys the editor and then logs
 * out through the silent flow with the returned company. SilentSignInCredentialsHandler unpacks a
 * result pair. On success it runs initialize_user_credentials in the page and calls its completion
 * after 3000 ms; on failure it calls the completion at once.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.signOut
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logInfo

internal class SilentSignInResultHandler(
    private val activity: DesignEditorActivity,
    private val autoSave: Boolean,
    private val error: String?
) : Function2<Boolean, Company?, Unit> {

    override fun invoke(success: Boolean, company: Company?) {
        if (success)
            DesignEditorActivity.Companion.run {
                activity.save("after silent sign in due to editor.page.saving.error $error", autoSave)
            }
        else {
            activity.signOut()

            DesignEditorActivity.Companion.run {
                activity.destroyEditor()
            }

            // company may be null here; it is passed to logOut unchanged.
            AppConfig.logOut(activity, LogOutFlow.SILENT, company_ = company)
        }
    }
}

/** Hands a silent sign-in's result to [completion]: after success, once the editor's page has its new credentials. */
class SilentSignInCredentialsHandler(
    private val activity: DesignEditorActivity,
    private val completion: (Boolean, Company?) -> Unit
) : (Pair<Boolean, Company?>) -> Unit {
    override fun invoke(result: Pair<Boolean, Company?>) {
        val (success, company) = result
        if (success) {
            logDebug("Editor silent sign in success")
            activity.webView?.runJs("initialize_user_credentials")
            runDelayed(3000L) {
                completion(true, company)
            }
        } else {
            logInfo("Editor silent sign in failed")
            completion(false, company)
        }
    }
}
