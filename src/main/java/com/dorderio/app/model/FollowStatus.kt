package com.dorderio.app.model

import com.dorderio.app.util.Utils
import org.json.JSONObject

/**
 * Stores in the cached profile of [userId] the follow state [followStatus] (3: followed, 2: follow
 * request pending, anything else: not followed) as the back-end's "follow" flag ("1", "0" or
 * absent), and returns that profile result; null when no profile of the user is cached. The state
 * is also kept for the lists of people that read it when his profile closes (Utils' 91, 90, 92).
 */
fun updateFollowStatus(userId: String, followStatus: Int): JSONObject? {
    Utils.setStatus(userId, when (followStatus) { 3 -> 91; 2 -> 90; else -> 92 })
    return Cache.profiles[userId]?.apply {
        when (followStatus) {
            3 -> put("follow", "1")
            2 -> put("follow", "0")
            else -> remove("follow")
        }
    }
}
