/*
 * Handles the server's existing-user check by telling the caller whether the JSON "message" equals
 * "registered", or by showing a generic error when no JSON came back.
 */
package com.dorderio.app

import com.dorderio.app.SignInScreen
import com.dorderio.app.network.ApiResponse
import base.shared.app.utilities.Utils
import org.json.JSONObject

class SocialSignInCheckExistingUserCallback(private val signInScreen: SignInScreen, private val callback: (userRegistered: Boolean) -> Unit) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) { onUserChecked(response) }

    fun onUserChecked(response: ApiResponse<JSONObject>) {
        // Once the screen is finishing, the response is dropped and the callback is never called.
        if (!signInScreen.isFinishing) {
            val json = response.result
            if (json != null)
                callback(json.optString("message") == "registered")
            else {
                signInScreen.hideProgress()
                Utils.showError(signInScreen.activity)
            }
        }
    }
}
