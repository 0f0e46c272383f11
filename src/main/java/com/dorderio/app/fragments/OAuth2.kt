package com.dorderio.app.fragments

import com.dorderio.app.Screen

/** An OAuth 2 sign-in page ("argUrl") that hands the address it redirects to ("argRedirectUrl") back to the caller. */
class OAuth2 : WebScreen() {

    override val screen = Screen.OAUTH2
}
