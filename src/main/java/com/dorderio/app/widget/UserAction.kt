package com.dorderio.app.widget

import com.dorderio.app.model.UserItem
import com.dorderio.core.base.formatString
import com.dorderio.core.fragment.PickerItem
import com.solrelix.dorderio.R

/**
 * What can be done with a member of a team from his options ([UserOptions]): each action is
 * offered for the members that its [condition] accepts, and its title names [userName], the
 * member whose options show.
 */
enum class UserAction(private val rule: (UserItem) -> Boolean) : PickerItem {
    /** Writes the member an e-mail. */
    EMAIL(UserActionAll),

    /** Shows another member's profile details. */
    CONTACT(UserActionContact);

    /** Whether the action is offered for [user]. */
    fun condition(user: UserItem): Boolean = rule(user)

    override val titleId: Int? get() = null

    override val title: String
        get() = formatString(if (this == EMAIL) R.string.email_s else R.string.details_of_s, userName)

    companion object {
        /** The name of the member whose options show. */
        @JvmStatic
        var userName: String = ""
    }
}
