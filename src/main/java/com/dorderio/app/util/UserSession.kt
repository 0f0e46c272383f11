package com.dorderio.app.util

import android.app.Activity
import android.os.Build
import android.util.Base64
import base.shared.app.model.CompanyCache
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.appContext
import com.solrelix.dorderio.R
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** The signed-in user's session, for the Java screens. */
object UserSession {
    /** The signed-in user's id; empty when no one is signed in. */
    @JvmStatic
    fun getUserId(): String = com.dorderio.app.utilities.userId

    @JvmStatic
    fun isSignedIn(): Boolean = com.dorderio.app.utilities.isSignedIn

    /** True where toolbars cast the shadow of their elevation (Android 5 and later). */
    @JvmStatic
    fun isToolbarElevated(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /** The key of the company that the user signed in as a member of, in his prefs. */
    private const val KEY_COMPANY_ID = "prefsKeyCompanyId"

    /** The key of the salted digest of the password that the user set for his account, in his prefs. */
    private const val KEY_PASSWORD = "user_password"

    @JvmStatic
    fun isDestroyed(activity: Activity): Boolean = activity.isDestroyed

    /** True in the company build, where only members of a company can sign in. */
    @JvmStatic
    fun isWeBrand(): Boolean = appContext.resources.getBoolean(R.bool.we_brand)

    /** The company that the user signed in as a member of; null when none is stored. */
    @JvmStatic
    fun storedCompany(): CompanyCache.Entry? = currentCompany?.let { CompanyCache.Entry(it) }

    @JvmStatic
    fun saveCompanyId(companyId: Int) = userPrefs.edit().putString(KEY_COMPANY_ID, companyId.toString()).apply()

    /** Keeps a salted PBKDF2 digest of [password] (salt first, Base64), never the password itself. */
    @JvmStatic
    fun savePassword(password: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256)).encoded
        userPrefs.edit().putString(KEY_PASSWORD, Base64.encodeToString(salt + digest, Base64.NO_WRAP)).apply()
    }
}
