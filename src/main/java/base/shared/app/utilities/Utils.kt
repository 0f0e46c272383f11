package base.shared.app.utilities

import android.app.Activity
import android.content.Context
import android.util.Patterns
import com.dorderio.app.util.UserSession
import com.dorderio.app.utilities.KEY_AUTH_TOKEN
import com.dorderio.app.utilities.KEY_COMPANIES_JSON
import com.dorderio.app.utilities.KEY_USER_HASH
import com.dorderio.app.utilities.KEY_USER_ID
import com.dorderio.app.utilities.KEY_USER_TOKEN
import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.saveAccount
import com.dorderio.app.utilities.showError as showErrorAlert
import com.dorderio.app.utilities.signOut
import com.dorderio.app.utilities.userPrefs
import org.json.JSONObject

/** The sign-in screens' helpers: the session that a login saves, and checks of what the user typed. */
object Utils {
    /** The key under which the sign-in method of the session is kept in the user's prefs. */
    private const val KEY_SOCIAL_LOGIN = "prefsKeySocialLogin"

    @JvmStatic
    fun isEmail(text: String): Boolean = text.isValidEmail()

    /** The [text] with each e-mail address in it masked, so that a report carries none. */
    @JvmStatic
    fun sanitize(text: String): String = Patterns.EMAIL_ADDRESS.matcher(text).replaceAll("<email>")

    @JvmStatic
    fun showError(activity: Activity?) = showErrorAlert(activity)

    /**
     * Saves the session of the login that the server answered with [json]: the user's id, token,
     * hash and API token in the app's prefs (which the requests then carry), and his account and
     * companies in his own prefs. [password], when not empty, is kept as a digest only; [social]
     * marks a Google or Facebook login.
     */
    @JvmStatic
    fun saveLogin(context: Context, json: JSONObject, password: String, newlyCreated: Boolean, social: Boolean,
                  languageCode: String?, countryCode: String?) {
        defaultPrefs.edit()
            .putString(KEY_USER_ID, json.getString("user_id"))
            .putString(KEY_USER_TOKEN, json.optString("token"))
            .putString(KEY_USER_HASH, json.optString("hash"))
            .putString(KEY_AUTH_TOKEN, json.optString("auth_token"))
            .commit()
        json.optJSONObject("user")?.let { saveAccount(it) }
        val prefs = userPrefs.edit()
            .putString(KEY_COMPANIES_JSON, json.optJSONArray("companies")?.toString().orEmpty())
            .putBoolean(KEY_SOCIAL_LOGIN, social)
            .putBoolean("prefsKeyNewlyCreated", newlyCreated)
        if (password.isNotEmpty())
            UserSession.savePassword(password)
        languageCode?.let { prefs.putString("user_language", it) }
        countryCode?.let { prefs.putString("user_country", it) }
        prefs.commit()
        com.dorderio.app.model.CommandEvent("cmdLoggedIn").post()
    }

    /** Drops the session that a failed login may have half written. */
    @JvmStatic
    fun clearSession(context: Context) = signOut(context)
}
