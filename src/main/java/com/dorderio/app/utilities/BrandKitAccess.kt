package com.dorderio.app.utilities

import org.json.JSONObject

// What the signed-in user may do with his brand kit and its texts, read from his account as the
// back-end last sent it (see AccountPlan.kt); each check answers "not allowed" when nothing is stored.

private val accountFeatureFlags: JSONObject? get() = storedAccount?.optJSONObject("features")

/** True when the user may only look at his company's content, not change it. */
fun isReadOnlyUser(): Boolean = storedAccount?.optBoolean("is_read_only") == true

/** True when the user is a company member with the limited role, who may not add brand kit content. */
fun isLimitedMember(): Boolean = isCompanyMember() && storedAccount?.optString("role") == "limited"

/** True when the user's account has AI writing. */
fun isAiEnabled(): Boolean = accountFeatureFlags.hasFlag("function_ai_write")

/** True when the user's company gives the AI its own name ([AppConfig.aiBrandName]). */
fun hasCustomAiName(): Boolean = !currentCompany?.branding?.get("ai_name")?.toString().isNullOrEmpty()

/** True when the user's company sells the app under its own brand. */
fun isWhiteLabel(): Boolean = currentCompany?.branding?.get("white_label") == true

/** True when the brand kit's texts go by the plain label "Text" rather than "Smart text". */
fun usesTextLabel(): Boolean = isWhiteLabel() || !isAiEnabled()

