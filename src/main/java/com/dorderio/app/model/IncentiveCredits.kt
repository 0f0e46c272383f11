package com.dorderio.app.model

import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.storedAccount
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.classKey
import org.json.JSONObject

/** The credits that the back-end offers for the [Incentive]s, as the stored account lists them ("incentive_credits"). */
object IncentiveCredits {
    /** One offer: [reward] credits for the action [key], which can still be earned [count] times. */
    class Credit(val key: String, val count: Int, val reward: Int)

    /** The offers of the signed-in user; none without an account. */
    val credits: List<Credit>
        get() {
            val list = storedAccount?.optJSONArray("incentive_credits") ?: return emptyList()
            return (0 until list.length()).mapNotNull { list.optJSONObject(it) }.map {
                Credit(it.optString("key"), it.optInt("count"), it.optInt("reward"))
            }
        }

    /** Tells the back-end ("user/incentives") and the analytics that the user did what [incentive] asks. */
    fun track(incentive: Incentive) {
        val key = classKey(incentive)
        Analytics.track("Incentive", mapOf("incentive" to key))
        FirestarterK<JSONObject>("user/incentives", body = JSONObject().put("incentive", key).toRequestBody()) {}
    }
}
