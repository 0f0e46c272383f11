package com.dorderio.app.fragments

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.DesignPermission
import com.dorderio.app.model.TeamMember
import com.dorderio.app.network.Repository
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.getProject
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.solrelix.dorderio.R
import kotlinx.coroutines.withContext

/**
 * The members of the company's team. Opened with a project ("argProject"), each row's box shares
 * that project with the member or takes it back ([TeamMembershipUpdate]).
 */
class Team : RecyclerScreenFragment<TeamMember>() {

    override val screen = Screen.TEAM

    val repository = Repository()

    private val project by lazy { arguments.getProject() }

    /** A team of collaborators (no business workspace): non-admin members get projects through their membership. */
    val isTeamCollaboration: Boolean get() = currentCompany()?.isBusiness == false

    override fun fetchItems(offset: Int): List<TeamMember>? =
        if (offset == 0) fetchApiList(context, "brand/companies/%1\$s/members".format(companyId))
            ?.map { gson.fromJson(it.toString(), TeamMember::class.java) }
        else emptyList()

    override fun getItemLayout(viewType: Int) = R.layout.item_team_member

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    /** The adapter position of the item at [index]. */
    fun adapterPositionOf(index: Int) = viewPosition(index)

    /**
     * A 409 answer to sharing means the design's permissions changed meanwhile: they are read
     * again, and sharing counts as done when the list came.
     */
    suspend fun resolvePermissionConflict(): Pair<List<DesignPermission>?, Boolean> {
        val project = project ?: return Pair(null, false)
        val permissions = withContext(ioDispatcher) { fetchApiList(context, "brand/companies/%1\$s/designs/%2\$s/permissions".format(companyId, project.id)) }
            ?.map { gson.fromJson(it.toString(), DesignPermission::class.java) }
        if (permissions != null) project.permissions = permissions.toMutableList()
        return Pair(permissions, permissions != null)
    }

    /** The permission that shares the project with [member], if any. */
    private fun permissionOf(member: TeamMember): DesignPermission? = project?.permissions?.firstOrNull {
        (member.userId != null && it.userId == member.userId) || (it.email != null && it.email == member.email)
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val checkBox = v.findViewById<CheckBox>(R.id.cbShared)!!
        private val name = v.findViewById<TextView>(R.id.tvName)!!
        private val email = v.findViewById<TextView>(R.id.tvEmail)!!

        override fun bind(position: Int, item: TeamMember) {
            name.text = item.name ?: item.email
            email.text = item.email
            val project = project
            checkBox.setOnCheckedChangeListener(null)
            checkBox.visibility = if (project == null || item.isSelf()) View.GONE else View.VISIBLE
            if (project == null) return
            checkBox.isChecked = if (isTeamCollaboration && !item.isAdmin) item.projectIds?.contains(project.projectId) == true
                else permissionOf(item) != null
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                launchSafely(lifecycleScope) {
                    TeamMembershipUpdate(this@Team, item, item.projectIds, isChecked, project, this@ViewHolder, permissionOf(item)).run()
                }
            }
        }
    }
}

/** The activity that shows the list, as the team's rows reach it. */
val Recycler<*>.activity: Activity? get() = hostActivity
