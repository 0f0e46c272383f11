/*
 * Predicate object that returns true for every UserItem it receives.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.UserItem

internal object UserActionAll : (UserItem) -> Boolean {
    override fun invoke(userItem: UserItem) = true
}
