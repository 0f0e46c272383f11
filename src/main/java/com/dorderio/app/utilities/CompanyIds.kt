package com.dorderio.app.utilities

/** The key under which sign-in keeps the id of the company that the user signed in as a member of, in his prefs. */
private const val KEY_COMPANY_ID = "prefsKeyCompanyId"

private val savedCompanyId: String? get() = userPrefs.getString(KEY_COMPANY_ID, null)?.takeIf { it.isNotEmpty() }

/**
 * The id of the signed-in user's company, as the back-end's "brand/companies/<id>/..." paths
 * take it; "dorderio", the app's own company, for a user of no company.
 */
val companyId: String get() = savedCompanyId ?: "dorderio"

fun companyId(): String = companyId

/** True when the signed-in user signed in as a member of a company. */
fun hasCompany(): Boolean = savedCompanyId != null

/** True when the user works in the app's own company, not one he is a member of. */
fun useDefaultCompany(): Boolean = savedCompanyId == null

/** The id of the company that the user works in now. */
fun activeCompanyId(): String = companyId
