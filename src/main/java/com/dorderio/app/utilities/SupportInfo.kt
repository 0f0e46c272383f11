package com.dorderio.app.utilities

import com.dorderio.core.base.appContext
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.solrelix.dorderio.R

/** The names under which the app and its support team appear in texts, and the facts that support and onboarding quote. */
object SupportInfo {
    /** The languages that the app's own texts are written in, as two-letter codes. */
    private val appLanguages = listOf("en")

    /** The app's full name as the user sees it. */
    val appNameFull: String get() = appName()

    /** The name of the support team, as in "Contact <name>". */
    fun supportName(): String = appContext.getString(R.string.s_support, appName())

    fun contactName(): String = supportName()

    /** The languages offered when the back-end has named none (kept under "prefsKeySupportedLanguages"). */
    val defaultSupportedLanguages: Set<String> get() = appLanguages.toSet()

    /** The order in which languages are listed: the app's own languages first. */
    val languageOrder: List<String> get() = appLanguages

    /** How many marketing materials a business plan brings, as remote config sets it (100 otherwise). */
    fun marketingMaterialCount(): Int = configuredCount("business_marketing_material_count", 100)

    /** How many team members a business plan takes, as remote config sets it (5 otherwise). */
    fun teamMemberCount(): Int = configuredCount("business_team_member_count", 5)

    private fun configuredCount(key: String, default: Int): Int {
        val configured = try {
            FirebaseRemoteConfig.getInstance().getLong(key)
        } catch (e: IllegalStateException) {
            // no Firebase app on this run
            0L
        }

        return if (configured > 0) configured.toInt() else default
    }
}

/** The app's names for texts: its own and its support team's. */
object AppInfo {
    val appName: String get() = com.dorderio.app.utilities.appName()

    fun appName(): String = appName

    val supportName: String get() = SupportInfo.supportName()

    fun contactName(): String = SupportInfo.contactName()
}
