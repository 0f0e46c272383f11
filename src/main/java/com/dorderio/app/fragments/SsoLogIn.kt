package com.dorderio.app.fragments

import com.dorderio.app.Screen

/** The single sign-on page of the user's company ("argUrl"); its redirect ("argRedirectUrl") goes back to the caller. */
class SsoLogIn : WebScreen() {

    override val screen = Screen.SSO_LOG_IN
}
