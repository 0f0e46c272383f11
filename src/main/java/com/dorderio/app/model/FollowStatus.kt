package com.dorderio.app.model

/**
 * Stores in the cached profile of [userId] the follow state [followStatus] (3: followed, 2: follow
 * request pending, anything else: not followed) as the back-end's "follow" flag ("1", "0" or
 * absent), and returns that profile result; null when no profile of the user is cached.
 */
fun updateFollowStatus(userId: String, followStatus: Int) = Cache.profiles[userId]?.apply {
    when (followStatus) {
        3 -> put("follow", "1")
        2 -> put("follow", "0")
        else -> remove("follow")
    }
}
