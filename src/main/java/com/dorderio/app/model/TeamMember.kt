package com.dorderio.app.model

import com.dorderio.app.utilities.userId as signedInUserId
import com.google.gson.annotations.SerializedName

/**
 * A member of a company's team, as the team lists show it; a member invited by e-mail has no
 * [userId] until the invitation is taken.
 */
class TeamMember(
    @JvmField var id: Long? = null,
    @JvmField @SerializedName("company_id") var companyId: Long = 0L
) : UserItem {
    @JvmField
    @SerializedName("user_id")
    var userId: Long? = null

    @JvmField
    @SerializedName("membership_id")
    var membershipId: Long? = null

    @JvmField
    var name: String? = null

    @JvmField
    var email: String? = null

    @JvmField
    var status: String? = null

    @JvmField
    @SerializedName("is_admin")
    var isAdmin: Boolean = false

    /** The projects that a collaborator may work on. */
    @JvmField
    @SerializedName("project_ids")
    var projectIds: List<String>? = null

    @JvmField
    var details: Map<String, Any?>? = null

    override fun isSelf(): Boolean = userId != null && userId.toString() == signedInUserId()

    override fun details(): Map<String, Any?>? = details
}
