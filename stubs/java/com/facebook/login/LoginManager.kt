// Stand-in for the Facebook login SDK's LoginManager (facebook-login is not served): only the
// members that the app calls. No Facebook login can run here: a login reports an error.
package com.facebook.login

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

/** Starts Facebook logins and hands their outcome to the callback registered for them. */
class LoginManager private constructor() {
    private val callbacks = HashMap<CallbackManager, FacebookCallback<LoginResult>>()

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        if (callbackManager != null) callbacks[callbackManager] = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager?) {
        callbacks.remove(callbackManager)
    }

    /** Reports to the registered callbacks that no Facebook login is available. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val error = FacebookException("Facebook login is not available")
        callbacks.values.toList().forEach { it.onError(error) }
    }

    companion object {
        private val shared by lazy { LoginManager() }

        @JvmStatic
        fun getInstance(): LoginManager = shared
    }
}
