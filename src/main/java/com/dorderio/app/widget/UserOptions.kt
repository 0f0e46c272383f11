/*
 * Shows a dialog list of actions for one team member, chosen by the company and user ids in the
 * arguments. Before the list loads, onCreate resolves the member and stores a display name on
 * UserAction for all instances to share. Tapping a row sends a cmdExecuteAction event with the
 * member's id and closes the dialog.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.TeamMember
import com.dorderio.core.base.dp
import com.dorderio.core.fragment.DialogRecyclerScreenFragment
import com.dorderio.core.util.ViewColorUtils

class UserOptions : DialogRecyclerScreenFragment<UserAction>() {

    override val name = "User Options"

    private lateinit var user: TeamMember

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        ViewColorUtils.setPaddingVertical(recyclerView, dp(8))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getLong already returns 0 for a missing key. The elvis only covers a null
        // arguments bundle.
        val companyId = arguments?.getLong("argCompanyId") ?: 0L
        val userId = arguments?.getLong("argUserId") ?: 0L
        // If the member is not in the cache, a bare TeamMember is built from the two ids.
        user = Cache.teamMembers[companyId]?.firstOrNull { it.id == userId } ?: TeamMember(userId, companyId)

        // The name falls back to the email, then to an empty string.
        UserAction.userName = user.name ?: user.email.orEmpty()
    }

    override fun onItemClick(v: View, position: Int) {
        val action = items[position]

        CommandEvent(
            command = "cmdExecuteAction",
            obj = action,
            companyUserId = user.id
        ).send()

        dismiss()
    }

    override fun fetchItems() = UserAction.values().filter { it.condition(user) }
}
