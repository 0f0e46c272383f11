package com.dorderio.app.model

import com.dorderio.app.Dorderio

data class HomeSection(
        val type: HomeSectionType,
        val label: String? = null,
        val campaignIdString: String? = null,
        val campaignId: Long? = null,
        val formatId: Long? = null,
        val companyId: Long? = null,
        val companyKey: String? = null,
        val showHeader: Boolean = false
) {
    /** The id of the section's campaign as the cached campaigns give it. */
    val id: String? get() = campaignId?.toString()

    /** The key of the section's campaign. */
    val campaignKey: String? get() = campaignIdString

    /** The id of the section's campaign, which the templates of the section are fetched by. */
    val sectionId: Long? get() = campaignId

    fun formatFor(campaign: Campaign?): LayoutFormat? = findFormat(campaign)

    /**
     * Resolved once, on first access. Later changes to the formats are not picked up.
     */
    val campaign by lazy { Cache.campaigns.firstOrNull { it.id == campaignId?.toString() } }

    /**
     * Null when there is no campaign or no category id matches.
     */
    fun findFormat(campaign: Campaign?): LayoutFormat? =
            campaign?.formats?.firstOrNull { it.numericId == formatId }
}
