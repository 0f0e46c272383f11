package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.dorderio.app.model.TeamMember
import com.dorderio.core.base.AppUtils

/**
 * A tap on a person who isn't added yet picks them: the picker hands them back to its caller as a
 * [TeamMember], with the way they join ("admins" or "tagged"), and closes.
 */
class TeamClickListener(private val activity: TeamPickerActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = activity.adapter.values[position]
        if (item.status == 97) return
        item.status = 97
        val member = TeamMember(item.id.toLongOrNull()).apply {
            userId = item.id.toLongOrNull()
            name = item.name
            email = item.email.ifEmpty { null }
        }
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("argTeamUpType", activity.teamUpType).putExtra("argTeamMember", AppUtils.gson.toJson(member))
        )
        activity.finish()
    }
}
