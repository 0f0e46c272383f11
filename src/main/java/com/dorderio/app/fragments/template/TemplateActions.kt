package com.dorderio.app.fragments.template

import android.net.Uri
import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.PlaceholderTemplate
import com.dorderio.app.model.Project
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.recycler.FragmentNestedRecycler
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.toJsonString
import org.json.JSONObject

/** The versions of the templates endpoints that each data key was last fetched under. */
private val fetchedVersions = HashMap<String, String?>()

/**
 * What a list of templates does with them: opens a tapped template in the viewer, hears the
 * commands that concern its templates, and tells whether its cached templates are out of date.
 * Only a [Recycler] of [ListItem]s is such a list.
 */
interface TemplateActions {
    @Suppress("UNCHECKED_CAST")
    private val list: Recycler<ListItem> get() = this as Recycler<ListItem>

    var selectedFormat: LayoutFormat?
    /** Whether the list is refreshing its templates; a value only: its setter would take the JVM name of [Recycler.isRefreshing]'s. */
    val refreshing: Boolean
    var project: Project?
    var selectedId: Long?
    var highlightedId: Long?
    var showAll: Boolean
    var pickTemplateFlow: PickTemplateFlow
    var restrictedTemplate: RestrictedTemplate?
    var restrictions: JSONObject?
    var restricted: Boolean
    val selectedTemplates: MutableSet<ListItem>

    /** The text shown when there are no templates; 0 for none. */
    val emptyMessageRes: Int

    /** The key of the company whose templates are listed; null for the user's own. */
    val companyKey: String?

    fun getDataKey(): String

    /** Whether the list stands for a campaign the user can't open. */
    fun isCampaignPlaceholder(): Boolean

    /** Whether the user may buy what a template needs. */
    fun isPremiumEnabled(): Boolean

    fun getLayoutFormatIfAlternative(template: ListItem): LayoutFormat?

    suspend fun getShareUri(view: View, position: Int, item: ListItem): Uri?

    /** Owned templates unlock rows, so a change of them redraws the list. */
    fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdNotifyOwnedTemplatesChanged" -> list.notifyDataSetChanged(false)
        }
    }

    /** The cached campaign that lists the format of [template]; null when none does. */
    fun getCampaignFor(template: ListItem): Campaign? {
        val formatId = (template as? PlaceholderTemplate)?.formatId ?: return null
        return Cache.campaigns.firstOrNull { campaign -> campaign.formats.any { it.numericId == formatId } }
    }

    /** The analytics parameters of [template], with only the values that are known. */
    fun getAnalyticsParams(template: ListItem, position: Int?, source: String?, action: String?): Map<String, Any> {
        val params = LinkedHashMap<String, Any>()
        (template as? PlaceholderTemplate)?.let { params["template"] = it.id }
        getCampaignFor(template)?.let { params["campaign"] = it.key }
        position?.let { params["position"] = it }
        source?.let { params["source"] = it }
        action?.let { params["action"] = it }
        return params
    }

    /**
     * Whether the templates under [dataKey] were fetched under another version of their endpoint
     * (that of the section [sectionId], else of [format]); always with [force]. Null when the
     * endpoint has no known version.
     */
    fun isFormatCacheStale(dataKey: String, force: Boolean, format: LayoutFormat?, sectionId: Long?): Boolean? {
        if (force) return true
        val company = companyKey ?: getDataKey()
        val endpoint = when {
            sectionId != null -> "brand/companies/$company/campaigns/$sectionId/templates?consume"
            format != null -> "brand/companies/$company/formats/${format.id}/templates?consume"
            else -> return null
        }
        val version = Dorderio.versionedEndpointsRepository.versionOf(endpoint) ?: return null
        return synchronized(fetchedVersions) { fetchedVersions[dataKey] } != version
    }

    /**
     * Keeps the version of the endpoint ([templatesApi]'s path) that the templates under
     * [dataKey] were fetched under. Null: the caller marks the key refreshed.
     */
    fun onTemplatesFetched(dataKey: String, templatesApi: Pair<String, String>): Unit? {
        val version = Dorderio.versionedEndpointsRepository.versionOf(templatesApi.first.substringBefore('='))
        synchronized(fetchedVersions) { fetchedVersions[dataKey] = version }
        return null
    }

    fun <K, V> toPairs(map: Map<K, V>): Array<Pair<K, V>> = map.map { it.key to it.value }.toTypedArray()

    /** Opens [item], the template at [position], in the viewer, in [format] and with [template]'s settings. */
    fun onTemplateSelected(
        position: Int, item: ListItem, sharedElement: View?,
        format: LayoutFormat?, template: JSONObject?, requestCode: Int, autoTool: String?,
        initIndex: Int?, showProgress: Boolean
    ) {
        val activity = list.hostActivity() ?: return
        val placeholder = item as? PlaceholderTemplate
        activity.startActivity(
            activity.intentFor<ViewerActivity>(
                "argRequiredCredit" to (placeholder?.requiredCredit(format) ?: 0),
                "argRestrictedTemplate" to item.toJsonString(),
                "argLayoutFormat" to format?.toJsonString(),
                "argShowAll" to showAll,
                "argPickTemplateFlowType" to pickTemplateFlow,
                "argProject" to project?.toJsonString(),
                "argRestrictions" to (template ?: restrictions)?.toString(),
                "argEditorCurrentPage" to (initIndex ?: 0),
                "item" to hashCode()
            )
        )
    }

    /** A tap on [template]: counted, then the template opens. */
    fun onItemAction(
        sharedElement: View?, actionId: Int, template: ListItem, data: JSONObject? = null,
        selectTemplate: Boolean = false,
        selectTemplateFromImageSize: Boolean = false
    ) {
        Analytics.track("Template action", getAnalyticsParams(template, actionId, null, if (selectTemplate) "select" else "open"))
        onTemplateSelected(
            actionId, template, sharedElement, getLayoutFormatIfAlternative(template), data, 0, null, null,
            selectTemplate || selectTemplateFromImageSize
        )
    }
}

/** The cache key of the templates that this list shows; null for a list of no templates. */
val Recycler<*>.templatesKey: String? get() = (this as? FragmentNestedRecycler<*>)?.templatesKey

/** Redraws the row of the item at [position], as the list redraws its items. */
fun Recycler<*>.updateItem(position: Int) {
    (this as? FragmentNestedRecycler<*>)?.updateItem(position) ?: notifyItemChanged(position)
}

/** The activity that shows this list. */
val Recycler<*>.activity: android.app.Activity? get() = hostActivity()

/** The items that the section shows; setting them shows them as [FragmentNestedRecycler.setFilteredItems] does. */
var TemplateSection.filteredItems: List<ListItem>
    get() = items
    set(items) = setFilteredItems(items)
