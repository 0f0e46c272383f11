// Stand-in for the Facebook login SDK's FacebookCallback (facebook-login is not served): only the
// members that the app calls.
package com.facebook

/** Receives the outcome of a Facebook login. */
interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)

    fun onCancel()

    fun onError(error: FacebookException)
}
