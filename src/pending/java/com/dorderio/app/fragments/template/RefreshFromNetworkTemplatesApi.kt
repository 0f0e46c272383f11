/*
 * Loads a company's campaigns for a template section, using still-valid cached campaigns when
 * possible, deferring while the section is hidden, and otherwise fetching from the network. Every
 * UI update runs on the main dispatcher and only after a dataKey check against this section.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.Dorderio
import com.dorderio.core.util.log
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

internal suspend fun TemplateSection.refreshFromNetworkTemplatesApi(
    idForCachedApi: String,
    companyId: String,
    companyDomain: String,
    dataKey: String
) {
    if (!Dorderio.versionedEndpointsRepository.isCached("brand/companies/$idForCachedApi/campaigns?consume"))
        Dorderio.versionedEndpointsRepository.refreshCompany(companyId)

    // A pending request for this company skips the cache shortcut and makes the fetch
    // non-refreshing (refresh = false).
    val requested = campaignRequests.isRequested(companyId)
    val refresh = !requested

    // Cached campaigns are still valid, so no fetch is needed
    if (home.scrollToCampaign == null && !formatsRepository.isOutdated(companyId)
        && formatsRepository.getCampaigns(companyId).isNotEmpty() && !requested
    ) {
        if (TemplateSection.matchesDataKey(dataKey, this))
            withContext(mainDispatcher) { refreshFromCache() }
        return
    }

    // A hidden section sets loadWhenVisible and returns without fetching.
    if (!visibility.isVisibleToUser) {
        loadWhenVisible = true
        log("Delayed loading of ${home.companyName ?: companyId} until visible to user")
        return
    }

    val result = formatsRepository.fetchCampaigns(companyId, refresh = refresh, companyDomain = companyDomain)
    if (result.success) {
        // With a specific campaign requested, only its presence counts as a result
        val found = if (home.scrollToCampaign != null) {
            val match = formatsRepository.getCampaigns(companyId).firstOrNull { it.id == home.scrollToCampaignId }
            if (match != null) {
                campaign = match
                home.selectCampaign(match)
            }
            match != null
        } else formatsRepository.getCampaigns(companyId).isNotEmpty()

        if (found) {
            if (TemplateSection.matchesDataKey(dataKey, this))
                withContext(mainDispatcher) { refreshFromCache() }
            return
        }
    }

    // Reached when the fetch fails or no matching campaign is found.
    if (TemplateSection.isCurrentDataKey(dataKey, this))
        withContext(mainDispatcher) { setFilteredItems(listOf(TemplateSection.emptyPlaceholder)) }
}
