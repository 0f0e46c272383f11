package com.dorderio.app.model

import com.dorderio.app.utilities.App
import com.google.gson.annotations.SerializedName

/**
 * An account or page on a social network that the user's posts can be scheduled to, as the
 * back-end lists it ("scheduler/targets"): [network] is the network's name ("FACEBOOK", ...).
 * Reminder-only networks get a target too, which only schedules reminders.
 */
class SocialTarget {
    var id: String = ""

    @SerializedName("network")
    var networkKey: String = ""

    /** The account's or page's name on the network. */
    @SerializedName("account_name")
    var accountName: String = ""

    /** A page the account manages, rather than the account's own profile. */
    @SerializedName("is_page")
    var isPage: Boolean = false

    /** Whether the target is on a network that the app knows; the others are left out of its lists. */
    val isKnownNetwork: Boolean get() = App.values().any { it.name.equals(networkKey, ignoreCase = true) }

    /** The network of the target, one that [isKnownNetwork]. */
    fun network(): App = App.values().first { it.name.equals(networkKey, ignoreCase = true) }

    /** The network's name as the user sees it. */
    fun networkName(): String = if (isKnownNetwork) network().displayName() else networkKey

    fun accountName(): String = accountName

    override fun equals(other: Any?) = other is SocialTarget && other.id == id && other.networkKey == networkKey

    override fun hashCode() = id.hashCode() * 31 + networkKey.hashCode()
}
