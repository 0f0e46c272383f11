/*
 * Logs a general-use analytics event with the business user type and reason "Whats new", then
 * tracks the SETUP_START incentive.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Incentive
import com.dorderio.app.model.IncentiveCredits
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.toKey

val WhatsNewSetupAnalytics : () -> Unit = {
    val userType = toKey(UserType.BUSINESS)
    Analytics.track("dorderio_general_use", mapOf("value" to userType, "reason" to "Whats new"))
    IncentiveCredits.track(Incentive.SETUP_START)
}
