/*
 * Applies one checkbox toggle that shares or unshares a project with a team member, and undoes the
 * checkbox if the server change fails. run calls updatePermissions, which takes one of two request
 * paths. Collaboration teams with non-admin members edit the membership's project list, and all
 * other cases add or delete a design permission. Local state changes only after a successful
 * response. On failure, run either shows a connection toast or offers support, whose report
 * carries a reason built by addPermissionLogData.
 */
package com.dorderio.app.fragments

import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.teamApiUrl
import com.dorderio.app.model.DesignPermission
import com.dorderio.app.model.Project
import com.dorderio.app.model.TeamMember
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.isConnectionError
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.jsonObject
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.toast

import org.json.JSONArray
import org.json.JSONObject

class TeamMembershipUpdate(
    private val team: Team,
    private val item: TeamMember,
    private val inviteProjectIds: List<String>?,
    private val isChecked: Boolean,
    private val project: Project,
    private val holder: Team.ViewHolder,
    private val existingPermission: DesignPermission?
) {
    suspend fun run() {
        val (result, success) = updatePermissions()
        if (!success) {
            // Looks up the holder currently bound at the item's adapter position, rather than
            // using the captured holder, and reverts its checkbox to the state it had before the
            // tap.
            val vh = (holder.recycler?.recyclerView?.findViewHolderForAdapterPosition(team.adapterPositionOf(team.items.indexOf(item))) as? Team.ViewHolder)
            vh?.checkBox?.isChecked = !isChecked

            // Connection errors get only a toast. Any other failure, including a null result,
            // offers support with the permission log.
            if (result != null && isConnectionError(result.status))
                holder.recycler?.fragment?.toast(R.string.please_check_your_connection)
            else
                holder.recycler?.activity?.offerSupport { showPermissionLogDialog(holder, isChecked, result, team, item) }
        }
    }

    private suspend fun updatePermissions(): Pair<ApiResult<*>?, Boolean> {
        if (team.isTeamCollaboration && !item.isAdmin) {
            val projectIds = inviteProjectIds
            // Computed up front but stored only on success. For example, ["a"] checked for project
            // "b" gives ["a","b"], while unchecking "a" gives []. A null list stays null.
            val newProjectIds = if (isChecked) projectIds?.plus(project.projectId) else projectIds?.minus(project.projectId)
                val result = if (isChecked)
                    team.repository.request<JSONObject>("team/memberships/${item.membershipId}",
                        jsonObject().put("extra_data", JSONObject().put("project_id", JSONArray().put(project.projectId))).toRequestBody(),
                        Constants.teamApiUrl, MethodType.PUT)
                else
                    team.repository.request<JSONObject>("team/memberships/${item.membershipId}/collaboration",
                        jsonObject().put("project_id", project.projectId).toRequestBody(),
                        Constants.teamApiUrl, MethodType.DELETE)
                if (result.success) {
                    // Local data is updated only after the server accepts the change, so a failure
                    // leaves item.projectIds as it was.
                    item.projectIds = newProjectIds
                    team.updateItem(item)

                    return Pair(result, true)
                } else {
                    return Pair(result, false)
                }
        } else {
            // Admins and members of non-collaboration teams are shared through per-design
            // permissions instead of membership data.
            return if (isChecked) {
                val url = "brand/companies/%1\$s/designs/%2\$s/permissions".format(companyId, project.id)
                val json = DesignPermission(userId = item.userId, email = item.email, role = "shared").toJson()
                // Without a user id the user is addressed by email
                if (item.userId == null)
                    item.email?.let { json.put("user", it) }
                val result = team.repository.request<DesignPermission>(url, json.toRequestBody())
                // On a 409 conflict, success is taken from the second value returned by
                // team.resolvePermissionConflict(), and nothing is added locally.
                if (result.status == 409) {
                    Pair(result, team.resolvePermissionConflict().second)
                } else {
                    // Success is judged by a parsed permission being present, not by the status
                    // code.
                    val perms = result.result as DesignPermission?
                    if (perms != null) {
                        project.permissions?.add(perms)
                        cacheProject(holder.recycler?.activity, project)
                    }
                    Pair(result, perms != null)
                }
            } else {
                existingPermission?.let {
                    val result = team.repository.request<JSONObject>("brand/companies/%1\$s/designs/%2\$s/permissions/%3\$d".format(companyId, project.id, existingPermission.id),
                        method = MethodType.DELETE)
                    // A permission that is already gone counts as removed
                    if (result.success || result.status == 404) {
                        project.permissions?.remove(existingPermission)
                        cacheProject(holder.recycler?.activity, project)
                        Pair(result, true)
                    } else {
                        Pair(result, false)
                    }
                } ?: Pair(null, false)
            }
        }
    }

    companion object {
        /**
         * Adds a reason of the form team_sharing_<add|remove>_<status>. For example, a failed add
         * with status 500 gives "team_sharing_add_500". With no result, the reason names the path
         * that was taken instead of a status.
         */
        internal fun addPermissionLogData(projectJson: JSONObject, isChecked: Boolean, result: ApiResult<*>?, team: Team, item: TeamMember) {
            with(projectJson) {
                put("reason", "team_sharing_${if (isChecked) "add" else "remove"}" +
                        "_${result?.status ?: if (team.isTeamCollaboration && !item.isAdmin) "missing_json" else "missing_permission"}")

                if (result != null)
                    put("http_result", result.result)
            }
        }

        private fun showPermissionLogDialog(holder: Team.ViewHolder, isChecked: Boolean, result: ApiResult<*>?,
                                            team: Team, item: TeamMember) {
            holder.recycler?.activity
                ?.contactSupport { addPermissionLogData(it, isChecked, result, team, item) }
        }
    }
}
