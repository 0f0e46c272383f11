package com.dorderio.app.utilities

import com.dorderio.app.ApiUrls
import org.json.JSONObject

// What the template lists show and allow, as the back-end last sent the signed-in user's account:
// the flags of its "features" object, his permissions, his plan and his company. Each answers "no"
// when nothing is stored.

/** The feature flags of the signed-in user's account; null when none are stored. */
private val templateFeatures: JSONObject? get() = storedAccount?.optJSONObject("features")

/** True when the account may make logos with AI. */
fun aiLogoAvailable(): Boolean = templateFeatures.hasFlag("function_ai_logo")

/** True when the account may make digital business cards. */
fun digitalCardsAvailable(): Boolean = templateFeatures.hasFlag("function_digital_cards")

/** True when a template that can be filled in for the user is filled in on being picked. */
fun autoCreateEnabled(): Boolean = templateFeatures.hasFlag("function_auto_create")

/** True when every picked template is filled in for the user, whether it says it can be or not. */
fun alwaysAutoCreate(): Boolean = templateFeatures.hasFlag("auto_create_always")

/** True when the home screen's sections come from the back-end, each with its own id. */
fun usesHomeSections(): Boolean = templateFeatures.hasFlag("home_sections")

/** True when template sections are told apart by their ids rather than their campaign keys. */
val usesSectionIds: Boolean get() = usesHomeSections()

/** True when the user may buy plans or templates: users with no paid plan outside a company. */
fun canPurchase(): Boolean = !isPremiumUser() && !isCompanyMember()

/** True when the locks of premium templates are hidden: for users who may use them all. */
fun hidesLocks(): Boolean = isPremiumUser() || isEnterprise()

/** True when buttons leave out their exclamation marks: in an enterprise's sober wording. */
fun hidesExclamations(): Boolean = isEnterprise()

/** True when this app runs as the digital business card app. */
fun isDigitalCardApp(): Boolean = microApp == MicroApp.BIZC

/** True when the user may use only the templates that his company allows him. */
fun isRestrictedUser(): Boolean = isCompanyMember() && hasPermission("templates_restricted")

/** True when the user's company lets its members use only some of its templates. */
fun restrictsTemplates(): Boolean = currentCompany?.restrictsTemplates == true

/** True when the user's company works with the templates of its parent company. */
fun usesParentCompany(): Boolean = currentCompany?.parent != null

/** True when the app is pointed at a staging server. */
fun isStaging(): Boolean = "staging" in ApiUrls.baseUrl
