package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logInfo

class SilentSignInResultHandler(
    private val activity: DesignEditorActivity,
    private val completion: (Boolean, Company?) -> Unit
) : (Pair<Boolean, Company?>) -> Unit {
    override fun invoke(result: Pair<Boolean, Company?>) {
        val (success, company) = result
        if (success) {
            logDebug("Editor silent sign in success")
            activity.webView()?.runJs("initialize_user_credentials")
            // Success reports 3 seconds after the credentials script is triggered; failure reports
            // at once. Company is passed through either way.
            runDelayed(3000L) {
                completion(true, company)
            }
        } else {
            logInfo("Editor silent sign in failed")
            completion(false, company)
        }
    }
}
