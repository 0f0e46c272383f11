package com.dorderio.app.model

import com.dorderio.app.ApiUrls
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.saveFormatOrder
import com.dorderio.app.utilities.savedFormatOrder
import com.dorderio.app.utilities.unselectedFormats
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.google.gson.reflect.TypeToken
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Whether a load from the back-end worked, and the HTTP [status] it ended with (0 without an answer). */
data class LoadResult(val success: Boolean, val status: Int)

/**
 * The formats that designs are made in and the campaigns that list them: the app's own ("formats",
 * kept in [Cache]) and each company's ("brand/companies/{company}/campaigns", kept here by data
 * key with the time they were fetched).
 */
@Singleton
class FormatsRepository @Inject constructor() {
    private val campaigns = ConcurrentHashMap<String, List<Campaign>>()
    private val fetchedAt = ConcurrentHashMap<String, Long>()

    /** The formats of the companies' campaigns fetched so far. */
    val companyFormats: MutableList<LayoutFormat> = Collections.synchronizedList(ArrayList())

    fun getFormats(): List<LayoutFormat> = Cache.formats

    fun getCategories(): List<Campaign> = Cache.formatCategories

    fun hasFormats(): Boolean = Cache.formats.isNotEmpty()

    fun hasCompanyFormats(): Boolean = companyFormats.isNotEmpty()

    /** Whether the app's own formats ("dorderio") are loaded too. */
    fun hasMoreFormats(): Boolean = Cache.formatsReady

    fun getCampaigns(dataKey: String): List<Campaign> = campaigns[dataKey] ?: emptyList()

    fun hasCampaigns(dataKey: String): Boolean = campaigns.containsKey(dataKey)

    /** Whether the campaigns of [dataKey] were never fetched or were fetched too long ago. */
    fun isOutdated(dataKey: String): Boolean =
        System.currentTimeMillis() - (fetchedAt[dataKey] ?: 0L) > MAX_AGE

    /**
     * Loads the format campaigns: the user's, or those of [source] ("dorderio": the app's own).
     * The user's fill [Cache.campaigns], [Cache.formats], [Cache.formatCategories] and
     * [Cache.formatsList]; the app's own fill [Cache.dorderioCampaigns] and set [Cache.formatsReady].
     */
    suspend fun loadFormats(source: String? = null): LoadResult {
        val (list, status) = fetchList(if (source == null) "formats" else "formats?source=$source")
        list ?: return LoadResult(false, status)
        if (source == null) {
            replace(Cache.campaigns, list)
            replace(Cache.formatCategories, list)
            val formats = list.flatMap { it.formats }
            replace(Cache.formats, formats)
            replace(Cache.formatsList, formats)
        } else {
            replace(Cache.dorderioCampaigns, list)
            Cache.formatsReady = true
        }
        return LoadResult(true, status)
    }

    /**
     * Fetches the campaigns of the company [companyDomain] (else the one that [dataKey] names)
     * and keeps them under [dataKey]. Without [refresh], campaigns that are kept and not outdated
     * are used as they are.
     */
    suspend fun fetchCampaigns(dataKey: String, companyDomain: String? = null, refresh: Boolean = false): LoadResult {
        if (!refresh && hasCampaigns(dataKey) && !isOutdated(dataKey)) return LoadResult(true, 200)
        val company = companyDomain ?: dataKey
        val (list, status) = fetchList("brand/companies/$company/campaigns")
        list ?: return LoadResult(false, status)
        campaigns[dataKey] = list
        fetchedAt[dataKey] = System.currentTimeMillis()
        synchronized(companyFormats) {
            for (format in list.flatMap { it.formats })
                if (companyFormats.none { it.id == format.id }) companyFormats.add(format)
        }
        return LoadResult(true, status)
    }

    /**
     * Fetches the templates of the company's [campaign] into [Cache.templates] (under
     * "campaign_{id}"), and marks the campaign as having them; false when they could not be read.
     * Without [refresh], templates that are kept already are used as they are.
     */
    suspend fun fetchCampaignTemplates(companyId: String, campaign: Campaign, refresh: Boolean): Boolean {
        val key = "campaign_${campaign.id}"
        if (!refresh && Cache.templates[key] != null) {
            campaign.hasTemplates = true
            return true
        }
        val path = "brand/companies/$companyId/campaigns/${campaign.id}/templates"
        val (array, _) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONArray::class, null, ApiUrls.baseUrl, path, MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        array ?: return false
        RestrictedTemplate.prepare(array, companyId)
        val templates: List<RestrictedTemplate> = runCatching {
            gson.fromJson<List<RestrictedTemplate>>(array.toString(), object : TypeToken<List<RestrictedTemplate>>() {}.type)
        }.getOrNull() ?: return false
        Cache.templates[key] = templates.filterNot { it.isDeleted }
        campaign.hasTemplates = true
        return true
    }

    /** Deletes the user's custom [format] on the back-end and drops it from the cached lists. */
    suspend fun removeCustomFormat(format: FormatSection): Boolean {
        val (_, status) = withContext(ioDispatcher) {
            FirestarterK.execute(String::class, null, ApiUrls.baseUrl, "brand/formats/${format.id}", MethodType.DELETE, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (status / 100 != 2 && status != 404) return false
        Cache.formats.removeAll { it.id == format.id }
        Cache.formatsList.removeAll { it.id == format.id }
        for (category in Cache.formatCategories)
            category.formats = category.formats.filter { it.id != format.id }
        return true
    }

    /** The sections of the format lists: the user's format campaigns, in the order and ticked as the user left them. */
    fun getFormatSections(): List<FormatSection> {
        val sections = synchronized(Cache.formatCategories) { ArrayList<FormatSection>(Cache.formatCategories) }
        val order = savedFormatOrder(SECTION_ORDER)
        // A section missing from the saved order gets index -1 and stays first, in its own order.
        if (order.isNotEmpty()) sections.sortBy { order.indexOf(it.id) }
        val unticked = unselectedFormats
        for (section in sections) (section.formats + section).forEach { it.selected = it.id !in unticked }
        return sections
    }

    /** Keeps which of the rows [items] of the format lists, and the formats of each, the user left unticked. */
    fun saveSelection(items: List<FormatSection>) {
        val all = items + items.flatMap { it.formats }
        unselectedFormats = unselectedFormats - all.map { it.id }.toSet() + all.filterNot { it.selected }.map { it.id }
    }

    /**
     * Keeps the order after a drag in the format list from row [from] to row [to]: of the sections
     * when [isRoot] ([section] is the dragged one), else of the formats of [section], the expanded
     * section at row [position] whose formats follow it.
     */
    suspend fun saveOrder(section: FormatSection, position: Int, from: Int, to: Int, isRoot: Boolean) = withContext(ioDispatcher) {
        if (isRoot) {
            val ids = getFormatSections().mapTo(ArrayList()) { it.id }
            ids.remove(section.id)
            ids.add(to.coerceIn(0, ids.size), section.id)
            saveFormatOrder(SECTION_ORDER, ids)
        } else {
            val saved = savedFormatOrder(section.id)
            val ids = section.formats.sortedBy { saved.indexOf(it.id) }.mapTo(ArrayList()) { it.id }
            val moved = ids.removeAt((from - position - 1).coerceIn(0, ids.lastIndex))
            ids.add((to - position - 1).coerceIn(0, ids.size), moved)
            saveFormatOrder(section.id, ids)
        }
    }

    private suspend fun fetchList(path: String): Pair<List<Campaign>?, Int> = withContext(ioDispatcher) {
        val (text, status) = FirestarterK.execute(String::class, null, ApiUrls.baseUrl, path, MethodType.GET, null,
            doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        val list = if (text == null || status / 100 != 2) null
        else runCatching { gson.fromJson<List<Campaign>>(text, object : TypeToken<List<Campaign>>() {}.type) }.getOrNull()
        // A campaign is listed under its title.
        list?.forEach { if (it.name.isEmpty()) it.name = it.title.orEmpty() }
        list to status
    }

    private fun <T> replace(target: MutableList<T>, items: List<T>) = synchronized(target) {
        target.clear()
        target.addAll(items)
    }

    private companion object {
        /** How long (in ms) fetched company campaigns are used before they count as outdated. */
        const val MAX_AGE = 60 * 60 * 1000L

        /** The key that the order of the sections is kept under. */
        const val SECTION_ORDER = "SECTIONS"
    }
}
