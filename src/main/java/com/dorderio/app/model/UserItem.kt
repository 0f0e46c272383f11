package com.dorderio.app.model

/**
 * A person listed in a team or contact list, for the actions offered on them.
 */
interface UserItem {
    /** Whether this is the signed-in user. */
    fun isSelf(): Boolean

    /** The person's profile details, or null while they aren't known. */
    fun details(): Map<String, Any?>?
}
