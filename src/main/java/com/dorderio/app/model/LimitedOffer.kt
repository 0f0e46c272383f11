package com.dorderio.app.model

/**
 * An offer that a notification or link leads to: its [type] ("credits", "upgrade",
 * "upgradeScrollable"), the billing [period] ("monthly", "annual", or empty for credits) and when it
 * ends, in epoch milliseconds (0 for no end). Passed to the offer screens as JSON.
 */
data class LimitedOffer(
    val type: String,
    val period: String,
    val expiresAt: Long
)
