package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * The company (workspace) that the signed-in user belongs to, and its plan; [parent] is the
 * company that it was made under, if any.
 */
class Company {
    var id: Long = 0L

    /** The company's key in paths and names, as in "WORKSPACE_<key>". */
    var key: String = ""

    var name: String? = null

    @SerializedName("plan_id")
    var planId: String? = null

    @SerializedName("is_business")
    var isBusiness: Boolean = false

    @SerializedName("is_enterprise")
    var isEnterprise: Boolean = false

    /** Set when the workspace must be brought up to date before it is used. */
    @SerializedName("needs_workspace_update")
    var needsWorkspaceUpdate: Boolean = false

    var parent: Company? = null

    /** The company's subdomain on the web app ("<subdomain>.<host>"), if it has one. */
    var subdomain: String? = null

    var industry: String = ""

    /** Whether the company's members also see the app's own templates beside the company's. */
    @SerializedName("shows_dorderio_templates")
    var showsDorderioTemplates: Boolean = false

    /** Whether the company's members may use only the templates that it allows each of them. */
    @SerializedName("restricts_templates")
    var restrictsTemplates: Boolean = false

    val parentCompany: Company? get() = parent

    /** The company's branding (colours, logo, fonts) as the back-end sends it; null without one. */
    var branding: Map<String, Any?>? = null

    /** True when [companyId] is this company's id. */
    fun matches(companyId: Long?): Boolean = companyId == id

    fun matches(companyId: String?): Boolean = companyId == id.toString()
}
