/*
 * Handles a silent sign-in result and records success in a BooleanRef that is shared with the
 * caller.
 */
package com.solrelix.inkive.network

import com.solrelix.inkive.utilities.AppUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class SilentSignInCallback(private val apiRequest: ApiRequest2, private val signedIn: Ref.BooleanRef): ((JSONObject?) -> Unit) {
    override fun invoke(silentSignInResult: JSONObject?) {
        // Only a return field equal to 1 counts as success; user info is saved before the flag is
        // set.
        if (silentSignInResult?.has("return") ?: false == true && silentSignInResult?.getInt("return") == 1) {
            AppUtils.saveUserInfo(silentSignInResult!!, apiRequest.getUserInfo())
            signedIn.element = true
        }
    }
}
