/*
 * Acts on the result of a silent login attempt. On success it schedules a silent reload of the
 * passed URL with no delay. Otherwise it prepares the logout, destroys the editor and runs a
 * silent logout with the returned company, which may be null.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Company
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.prepareLogOut
import com.dorderio.core.base.runDelayed

internal class LogOutCallback(val activity: DesignEditorActivity, val passedInUrl: String) : (Boolean, Company?) -> Unit {
    override fun invoke(loggedInSilently: Boolean, company: Company?) {
        if (loggedInSilently) {
            runDelayed(0L, ReloadEditorSilently(activity, passedInUrl))
        } else {
            prepareLogOut(activity)
            activity.destroyEditor()
            activity.logOut(LogOutFlow.SILENT, company = company)
        }
    }
}
