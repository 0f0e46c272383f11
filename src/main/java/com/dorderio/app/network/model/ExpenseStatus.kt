package com.dorderio.app.network.model

/**
 * The outcome of fetching the user's expenses: whether the user counts as [subscribed], and
 * whether the owned templates changed so that template lists should be loaded again.
 */
data class ExpenseStatus(
    val subscribed: Boolean,
    val shouldRefresh: Boolean
)
