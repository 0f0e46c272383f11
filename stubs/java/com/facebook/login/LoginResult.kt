// Stand-in for the Facebook login SDK's LoginResult (facebook-login is not served): only the
// members that the app calls.
package com.facebook.login

import com.facebook.AccessToken

/** A completed Facebook login: its token. */
class LoginResult(val accessToken: AccessToken)
