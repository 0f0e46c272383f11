/*
 * Accepts a UserItem only when it is not self and has details.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.UserItem

internal object UserActionContact : (UserItem) -> Boolean {
    override fun invoke(userItem: UserItem) = !userItem.isSelf() && userItem.details() != null
}
