package com.dorderio.app.model

import com.dorderio.app.Dorderio

data class HomeSection(
        val type: HomeSectionType,
        val label: String? = null,
        val campaignIdString: String? = null,
        val campaignId: Long? = null,
        val formatId: Long? = null
) {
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
