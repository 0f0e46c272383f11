package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import base.shared.app.utilities.ErrorHandler
import com.dorderio.app.model.Company

/** Drops the session's credentials first, so that nothing more is sent with them while the screens close. */
fun prepareLogOut(context: Context) = signOut(context)

/** Signs the user out for the reason that [flow] gives and starts the app again from its landing screen. */
fun Activity.logOut(flow: LogOutFlow, company: Company? = null) {
    Analytics.log("Log out from ${company?.let { "company ${it.id}" } ?: "the user's own account"}")
    ErrorHandler.logOut(this, flow)
}
