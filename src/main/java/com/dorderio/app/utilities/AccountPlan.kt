package com.dorderio.app.utilities

import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Company
import com.dorderio.core.base.plainGson
import com.google.gson.JsonParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The signed-in user's account as the back-end last sent it (its "plan" and the "permissions" that
// he holds in his company) is kept in his prefs under KEY_USER_JSON; the companies that he is a
// member of under KEY_COMPANIES_JSON. Every check below answers "not paid" / "not allowed" when
// nothing is stored.

/** The key of the signed-in user's account JSON in his prefs. */
const val KEY_USER_JSON = "prefsKeyUserJsonString"

/** The key of the JSON array of the signed-in user's companies in his prefs. */
const val KEY_COMPANIES_JSON = "prefsKeyCompaniesJsonString"

/** The plans that give the pro features. */
private val proPlans = setOf("pro", "pro_plus", "business", "enterprise")

/** The signed-in user's account as stored; null when none is stored. */
val storedAccount: JSONObject?
    get() = userPrefs.getString(KEY_USER_JSON, null)?.takeIf { it.isNotEmpty() }?.let {
        try {
            JSONObject(it)
        } catch (e: JSONException) {
            null
        }
    }

/** Keeps [account], as the back-end sent it, as the signed-in user's account. */
fun saveAccount(account: JSONObject) = userPrefs.edit().putString(KEY_USER_JSON, account.toString()).apply()

/** The signed-in user's plan ("pro", "business", ...); "free" when none is stored. */
val accountPlan: String get() = storedAccount?.optString("plan")?.takeIf { it.isNotEmpty() } ?: "free"

/** The signed-in user's companies as stored at sign-in; empty when none is stored. */
fun storedCompanies(): List<Company> {
    val json = userPrefs.getString(KEY_COMPANIES_JSON, null)?.takeIf { it.isNotEmpty() } ?: return emptyList()
    return try {
        plainGson.fromJson(json, Array<Company>::class.java)?.toList().orEmpty()
    } catch (e: JsonParseException) {
        emptyList()
    }
}

/** The company that the user signed in as a member of; null for a user of no company. */
val currentCompany: Company?
    get() = if (hasCompany()) storedCompanies().firstOrNull { it.matches(companyId) } else null

fun currentCompany(): Company? = currentCompany

val activeCompany: Company? get() = currentCompany

fun activeCompany(): Company? = currentCompany

/** The numeric id of the user's company; 0 for a user of no company. */
fun userCompanyId(): Long = if (hasCompany()) companyId.toLongOrNull() ?: 0L else 0L

/** True when the user has any paid plan. */
@get:JvmName("subscribed")
val isSubscribed: Boolean get() = accountPlan != "free"

fun isSubscribed(): Boolean = isSubscribed

/** True when the user has the pro features: by a pro-level plan, or by a purchase on this device. */
@get:JvmName("pro")
val isPro: Boolean get() = accountPlan in proPlans || isProUnlocked

fun isPro(): Boolean = isPro

/** True when the user has the premium (pro) features. */
@get:JvmName("premium")
val isPremium: Boolean get() = isPro

fun isPremium(): Boolean = isPro

@get:JvmName("premiumUser")
val isPremiumUser: Boolean get() = isPro

fun isPremiumUser(): Boolean = isPro

fun hasPremiumAccess(): Boolean = isPro

/** True when the user has no paid plan. */
@get:JvmName("freeUser")
val isFreeUser: Boolean get() = !isSubscribed

fun isFreeUser(): Boolean = isFreeUser

/** True when the user signed in as a member of a company. */
fun isCompanyMember(): Boolean = hasCompany()

@get:JvmName("companyUser")
val isCompanyUser: Boolean get() = isCompanyMember()

fun isCompanyUser(): Boolean = isCompanyMember()

@get:JvmName("teamMember")
val isTeamMember: Boolean get() = isCompanyMember()

fun isTeamMember(): Boolean = isCompanyMember()

/** True when the user works in a company's workspace rather than his own. */
fun isCompanyWorkspace(): Boolean = isCompanyMember()

/** True when the user's plan or company is a business one. */
fun isBusiness(): Boolean = accountPlan == "business" || isEnterprise() || currentCompany?.isBusiness == true

fun isBusinessUser(): Boolean = isBusiness()

/** True when the user's plan or company is an enterprise one. */
fun isEnterprise(): Boolean = accountPlan == "enterprise" || currentCompany?.isEnterprise == true

/** True when the user holds [permission] ("assets_manage", ...) in his company. */
fun hasPermission(permission: String): Boolean {
    val permissions: JSONArray = storedAccount?.optJSONArray("permissions") ?: return false
    return (0 until permissions.length()).any { permissions.optString(it) == permission }
}

/** True when the user has a brand kit: business users and company members. */
fun brandKitEnabled(): Boolean = isBusiness() || isCompanyMember()

@get:JvmName("brandKitOn")
val isBrandKitEnabled: Boolean get() = brandKitEnabled()

fun isBrandKitEnabled(): Boolean = brandKitEnabled()

/** True when the template lists show the app's own templates: to users of no company, and to members of a company that shows them. */
fun showsDorderioTemplates(): Boolean = !isCompanyMember() || currentCompany?.showsDorderioTemplates == true

/** True when the app is pointed at the alternative API server. */
fun isAlternativeServer(): Boolean = ApiUrls.baseUrl == ApiUrls.alternativeBaseUrl

/** True when the formats that the user makes designs in are his company's ones too. */
fun usesCompanyFormats(): Boolean = isCompanyMember()
