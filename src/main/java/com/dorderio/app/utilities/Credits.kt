package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.network.FirestarterK
import org.json.JSONObject

/** The key under which the user's credit balance is kept in the app's default prefs; creating from a template takes from it. */
private const val KEY_CREDIT = "prefsKeyCredit"

/** The user's credit balance. */
fun availableCredit(): Int = defaultPrefs.getInt(KEY_CREDIT, 0)

fun credits(): Int = availableCredit()

/**
 * Asks the back-end for the user's credit balance and keeps it; [callback] is told whether the
 * balance came.
 */
fun FragmentActivity.refreshCredit(callback: (Boolean) -> Unit) {
    FirestarterK<JSONObject>(this, "user/credit", onResult = { response ->
        val answer = response.data
        if (answer != null)
            defaultPrefs.edit().putInt(KEY_CREDIT, answer.optInt("credit", 0)).apply()
        callback(answer != null)
    })
}
