/*
 * Shows one section of template previews inside a parent list. It picks the company, campaign and
 * format to load, shows placeholder cells while loading, and fetches template lists into
 * Cache.templates under templatesKey. refreshFromNetwork may first fetch campaigns or campaign
 * templates and then call itself again; decoded results pass through setItems, which keeps only
 * items whose format can be shown and caps them at pageSize. Async results are compared with the
 * current templatesKey before they replace the items, because homeSection or campaign can change
 * while a request runs. Each cell loads its thumbnail through a chain of cache, network and
 * CDN-fallback requests, and an AI logo or digital card header can come before the templates.
 */
package com.dorderio.app.fragments.template

import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.AnimatedPreview
import com.dorderio.core.util.logWarning
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.HomeSection
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.PlaceholderTemplate
import com.dorderio.app.model.Project
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.model.Size
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.notifyFallbackUsed
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.activeCompany
import com.dorderio.app.utilities.aiLogoAvailable
import com.dorderio.app.utilities.alwaysAutoCreate
import com.dorderio.app.utilities.autoCreateEnabled
import com.dorderio.app.utilities.canPurchase
import com.dorderio.app.utilities.digitalCardsAvailable
import com.dorderio.app.utilities.fitCellSize
import com.dorderio.app.utilities.hidesExclamations
import com.dorderio.app.utilities.hidesLocks
import com.dorderio.app.utilities.isDigitalCardApp
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isRestrictedUser
import com.dorderio.app.utilities.isStaging
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorderio.app.utilities.resizeFor
import com.dorderio.app.utilities.restrictsTemplates
import com.dorderio.app.utilities.setLayoutWidth
import com.dorderio.app.utilities.showsDorderioTemplates
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.app.utilities.unselectedFormats
import com.dorderio.app.utilities.usesHomeSections
import com.dorderio.app.utilities.usesParentCompany
import com.dorderio.app.utilities.usesSectionIds
import com.dorderio.core.base.Config
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.dimensionPixelSize
import com.dorderio.core.base.displaySize
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.base.gson
import com.dorderio.core.base.isLowEnd
import com.dorderio.core.base.plainGson
import com.dorderio.core.base.pxToDp
import com.dorderio.core.base.recycler.EmptyItem
import com.dorderio.core.base.recycler.FragmentNestedRecycler
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.data
import com.dorderio.core.util.fitIn
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logVerbose
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.networkDispatcher
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.placeholderFrom
import com.dorderio.core.util.reportError
import com.dorderio.core.util.reportWarning
import com.dorderio.core.util.setMargin
import com.dorderio.core.util.toAnalyticsName
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withAlpha
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.math.max

/**
 * The init block passes this to registerForEvents and to a lifecycle observer, and calls setUp and
 * initPreviews, while the object is still being constructed.
 */
@Suppress("LeakingThis")
class TemplateSection(
    fragment: ScreenFragment,
    recyclerView: RecyclerView,
    viewHolder: RecyclerViewHolder<*>,
    homeSection: HomeSection,
    project: Project?,
    knownCampaign: Campaign? = null
) : FragmentNestedRecycler<ListItem>(fragment, recyclerView, viewHolder), TemplateActions, AnimatedPreview<ListItem> {
    companion object {
        /**
         * Page size on phones; pageSize picks between this and SHOW_ALL_PAGE_SIZE from
         * fragment.isTablet, not from showAll.
         */
        const val DEFAULT_PAGE_SIZE = 20
        /**
         * Page size on tablets, used both as the request limit and as the cap in setItems.
         */
        const val SHOW_ALL_PAGE_SIZE = 30

        /**
         * View type that getItemViewType gives every cell while the campaign is locked.
         */
        const val VIEW_TYPE_LOCKED = 2

        /**
         * View type for a PlaceholderTemplate whose isError is set; its image is cleared on bind.
         */
        const val VIEW_TYPE_ERROR = 3

        const val SPACING = 10

        /**
         * Shared instance placed alone in items when loading fails. isPlaceholder makes
         * onItemClick ignore it, isError gives it VIEW_TYPE_ERROR, and bind hides the loading
         * indicator for it.
         */
        private val EMPTY_PLACEHOLDER = PlaceholderTemplate().apply {
            isPlaceholder = true
            isError = true
        }

        /** The shared error item, under the name the section's helpers use. */
        val emptyPlaceholder: PlaceholderTemplate get() = EMPTY_PLACEHOLDER
    }

    override var selectedFormat: LayoutFormat? = null

    override val refreshing = false

    override var project: Project? = project
        set(project) {
            field = project
        }

    override var selectedId: Long? = null
    override var highlightedId: Long? = null

    /**
     * When set, the next change to visible reloads from the network and clears the flag.
     */
    private var refreshPending = false

    private val repository = Dorderio.repository
    private val formatsRepository = Dorderio.formatsRepository
    private val endpointsRepository = Dorderio.versionedEndpointsRepository

    /**
     * A campaign passed to the constructor wins over the one the home section carries.
     */
    var campaign: Campaign? = knownCampaign ?: homeSection.campaign
        private set
    /**
     * Null when the section is not tied to one format; selectedFormatOrFirst then picks one from
     * the campaign, or none.
     */
    var sectionFormat: LayoutFormat? = homeSection.formatFor(campaign)
        private set

    /** The section's campaign under the name Home gives it; setting it also sets the format. */
    var group: Campaign?
        get() = campaign
        set(group) {
            // Unlike the homeSection setter, this does not recompute restricted, clear items or
            // reload.
            campaign = group
            sectionFormat = homeSection.formatFor(group)
        }

    /** The section's items, under the name Home gives them. */
    val templates: MutableList<ListItem> get() = items

    /**
     * Only enterprise builds get a message; 0 stands for no string resource.
     */
    override val emptyMessageRes: Int by lazy { if (isEnterprise()) R.string.nothing_here_yet else 0 }

    /**
     * Bundle.getBoolean gives false when the argument is absent.
     */
    override var showAll = fragment.data.getBoolean("argShowAll")
    /**
     * A missing argument, or one that is not a PickTemplateFlow, falls back to CREATE.
     */
    override var pickTemplateFlow: PickTemplateFlow =
        fragment.data.getSerializable("argPickTemplateFlowType") as? PickTemplateFlow ?: PickTemplateFlow.CREATE

    /**
     * Decoded from a JSON string argument. When gson fails on a duplicate key, the text is read
     * again as a generic JsonElement tree, written back out and decoded with plainGson. Any other
     * failure, or a failure of that second attempt, is reported and leaves the property null.
     */
    override var restrictedTemplate: RestrictedTemplate? =
        if (fragment.data.containsKey("argRestrictedTemplate")) {
            val bundle = fragment.data
            val token = object : TypeToken<RestrictedTemplate>() {}
            bundle.getString("argRestrictedTemplate")?.let { string ->
                val type = token.type
                var decoded: Result<RestrictedTemplate?> = try {
                    Result.success(gson.fromJson<RestrictedTemplate?>(string, type))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                decoded.exceptionOrNull()?.let { e ->
                    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                        logWarning("Duplicate JSON key, falling back to remove duplicates and retry", e)
                        decoded = try {
                            Result.success(
                                gson.fromJson(string, object : TypeToken<JsonElement>() {})?.let {
                                    plainGson.fromJson<RestrictedTemplate?>(it.toJsonString(), type)
                                }
                            )
                        } catch (e2: CancellationException) {
                            throw e2
                        } catch (e2: Throwable) {
                            Result.failure(e2)
                        }
                        decoded.exceptionOrNull()?.let { e2 ->
                            reportError(Exception("Extra $type cannot be deserialized from $string", e2))
                            decoded = Result.success(null)
                        }
                    } else {
                        reportError(Exception("Extra $type cannot be deserialized from $string", e))
                        decoded = Result.success(null)
                    }
                }
                // Null when the argument string itself is null or both decoding attempts failed.
                decoded.getOrNull()
            }
        } else null
    /**
     * When present, the argument must be a non-null string holding a JSON object; otherwise the !!
     * or the JSONObject constructor throws.
     */
    override var restrictions: JSONObject? =
        if (fragment.data.containsKey("argRestrictions")) JSONObject(fragment.data.getString("argRestrictions")!!) else null
    /**
     * && binds before ||, so a restricted user is always restricted. Otherwise the section is
     * restricted only when templates are restricted, all are shown, and either
     * showsDorderioTemplates() holds or the section's format (or its campaign, when there is no
     * format) is not allowed. An unknown answer counts as not allowed.
     */
    override var restricted =
        isRestrictedUser() ||
            restrictsTemplates() && showAll &&
            (showsDorderioTemplates() ||
                    (sectionFormat?.isAllowedIn(campaign) ?: campaign?.isAvailable) != true)
    /**
     * Hash-based set, so membership follows the ListItem's equals and hashCode.
     */
    override val selectedTemplates: MutableSet<ListItem> = Collections.newSetFromMap(hashMapOf())

    /**
     * Swapping sections recomputes campaign, format and restricted with the same rule as the
     * initializer. It then empties the list so the old section's templates are not shown, and
     * reloads through onResume. Because templatesKey changes with the section, in-flight results
     * for the old key are no longer applied to items.
     */
    var homeSection = homeSection
        set(homeSection) {
            field = homeSection

            campaign = homeSection.campaign
            sectionFormat = homeSection.formatFor(campaign)
            restricted =
                isRestrictedUser() || restrictsTemplates() && showAll &&
                    (showsDorderioTemplates() || (sectionFormat?.isAllowedIn(campaign) ?: campaign?.isAvailable) != true)
            items.clear()
            updateAdapter()
            onResume()
            scrollToPosition(0)
        }

    /**
     * Size given to placeholders that have no format to derive a shape from.
     */
    val defaultSize: Size by lazy { Size(100, 100) }

    init {
        // Registration is undone in onDestroy, which the observer below calls when the holding
        // fragment's view is destroyed.
        registerForEvents(this)
        // The section goes with the view of the screen that holds it.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) onDestroy()
        })
        // Previews are initialised after the base recycler's setUp.
        setUp()
        initPreviews()
    }

    /**
     * Holder for the empty state. onBind and attach use EmptyItem's defaults, and bind does
     * nothing because there is no item to show.
     */
    class EmptyViewHolder(section: TemplateSection, view: View) : RecyclerViewHolder<ListItem>(section, view, false),
        EmptyItem {
        override val emptyText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvEmpty) }

        override fun recycle() {
            // Clearing the text keeps a reused holder from showing an old message.
            emptyText.text = null
        }

        override fun onBind(position: Int) = super<EmptyItem>.onBind(position)

        override fun attach() = super<EmptyItem>.attach()

        override fun bind(position: Int, item: ListItem) = Unit
    }

    override fun onItemChanged(item: ListItem) = Unit

    /**
     * Shapes shown before the first load. Returns null for a locked campaign or when the cache
     * already has this key. The campaign is the section's own, or else the first cached campaign
     * of the company. When every format has numericId 0, there is one placeholder per format.
     * Otherwise there are pageSize placeholders cycling through the formats: with 3 formats, index
     * 4 uses format 1. When any format can be shown, those that cannot are left out.
     */
    override val placeholderItems: List<ListItem>?
        get() {
            if (isCampaignPlaceholder() || Cache.templates[templatesKey] != null) return null
            val campaign = this.campaign
                ?: if (homeSection.companyId != null && formatsRepository.hasCampaigns(getDataKey())) {
                    formatsRepository.getCampaigns(getDataKey()).firstOrNull()
                } else null
            // Only formats that can be shown are used when at least one of them can
            val onlyShown = campaign?.formats?.any { it.isShownIn(campaign) } == true
            val formats = campaign?.formats
            // An empty formats list also passes all, yields an empty list and so returns null, so
            // the modulo below never sees a size of zero.
            val placeholders: List<ListItem> = if (formats != null && formats.all { it.numericId == 0L }) {
                (if (onlyShown) formats.filter { it.isShownIn(campaign) } else formats).map { format ->
                    PlaceholderTemplate().apply {
                        isPlaceholder = true
                        formatId = format.numericId
                    }
                }.toMutableList()
            } else {
                (0 until pageSize).mapIndexedNotNull { index, _ ->
                    val format = campaign?.formats?.let { it.getOrNull(index % it.size) }
                    if (onlyShown && format != null && !format.isShownIn(campaign)) null
                    else PlaceholderTemplate().apply {
                        isPlaceholder = true
                        // Without a format, the placeholder keeps its own default formatId.
                        formatId = format?.numericId ?: formatId
                        // Only id 0 gets the fixed size; other placeholders take their shape from
                        // their format when layoutCell runs.
                        if (formatId == 0L) placeholderSize = defaultSize
                    }
                }
            }
            return placeholders.takeIf { it.isNotEmpty() }
        }

    /**
     * pageSize references to one shared placeholder, shown while loading when nothing is cached
     * for the key and the campaign is not locked.
     */
    override val loadingItems: List<ListItem>?
        get() {
            if (!isCampaignPlaceholder() && Cache.templates[templatesKey] == null) {
                val placeholder = PlaceholderTemplate().apply {
                    isPlaceholder = true
                    placeholderSize = defaultSize
                }
                return MutableList(pageSize) { placeholder }
            }
            return null
        }

    val pageSize: Int
        get() = if (fragment.isTablet) SHOW_ALL_PAGE_SIZE else DEFAULT_PAGE_SIZE

    override fun onEventMainThread(event: CommandEvent) {
        // The visibility command carries the hash code of the fragment it is meant for, so other
        // screens' commands are ignored. The refresh waits until the recycler has been laid out.
        if (event.command == "cmdHomeScreenNowVisible") {
            if (event.id == fragment.hashCode()) {
                recyclerView.onLaidOut(fragment) { refresh() }
            }
        } else {
            super<TemplateActions>.onEventMainThread(event)
        }
    }

    /**
     * Animated previews stop after the base pause has run.
     */
    override fun onPause() {
        super<FragmentNestedRecycler>.onPause()
        stopPreviews()
    }

    override fun onRefresh() = super<FragmentNestedRecycler>.onRefresh()
    override fun onResume() = super<FragmentNestedRecycler>.onResume()

    override fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
        // A pending refresh runs before visibility is passed to the preview logic.
        if (isVisibleToUser && refreshPending) {
            refreshPending = false
            refreshFromNetwork()
        }
        super<AnimatedPreview>.onUserVisibilityChanged(isVisibleToUser)
    }

    override fun onDestroy() {
        // Unregistering first keeps events from reaching the section while the base and preview
        // teardown run.
        unregisterFromEvents(this)
        super<FragmentNestedRecycler>.onDestroy()
        super<AnimatedPreview>.onDestroy()
    }

    /**
     * Preview control comes from AnimatedPreview, while list lifecycle methods above come from
     * FragmentNestedRecycler.
     */
    override fun initPreviews() = super<AnimatedPreview>.initPreviews()
    override fun stopPreviews() = super<AnimatedPreview>.stopPreviews()
    override fun resumePreviews() = super<AnimatedPreview>.resumePreviews()
    override suspend fun awaitPreviews(): Any? = super<AnimatedPreview>.awaitPreviews()

    override fun findPreviewHolder(item: ListItem): AnimatedPreview.ViewHolder<ListItem>? =
        super<AnimatedPreview>.findPreviewHolder(item)

    override fun findViewHolder(item: ListItem): RecyclerViewHolder<ListItem>? =
        super<AnimatedPreview>.findViewHolder(item)

    /**
     * Removes without a replacement item.
     */
    override fun remove(position: Int): ListItem? = removeAt(position, null)

    override fun updateItem(position: Int) {
        super<FragmentNestedRecycler>.updateItem(position)
    }

    override fun updateEmptyState(updateAppBarShadow: Boolean) =
        super<FragmentNestedRecycler>.updateEmptyState(updateAppBarShadow)

    /**
     * Keeps items for which getLayoutFormatIfAlternative finds a format that isShownIn the item's
     * campaign. If none qualify, all items are used instead, and either way at most pageSize are
     * kept. For example, 30 items of which none can be shown on a phone become the first 20. A
     * null collection is passed on as null.
     */
    override fun setItems(items: Collection<ListItem>?) {
        val shown = items?.filter { item ->
            getLayoutFormatIfAlternative(item)?.let { it.isShownIn(getCampaignFor(item)) } == true
        }
        // Falls back to all items when none of them can be shown
        val list = shown?.let { (if (it.isNotEmpty()) it else items)?.take(pageSize) }
        super<FragmentNestedRecycler>.setItems(list)
    }

    /**
     * The campaign's own loaded templates win over the cache under templatesKey; with neither, the
     * list is empty.
     */
    override val cachedItems: List<ListItem>
        get() = campaign?.templates?.items ?: Cache.templates[templatesKey] ?: emptyList()

    override fun refreshFromNetwork() {
        // A locked campaign does not show cached templates. Otherwise cached ones appear at once
        // so the list is filled while the request runs.
        if (isCampaignPlaceholder()) {
            setItems()
        } else {
            val cached = cachedItems
            if (cached.isNotEmpty()) setItems(cached)
        }
        val companyKey = homeSection.companyKey
        val companyDataKey = getDataKey()
        // Same company choice as buildCacheKey: a fixed key when showAll and
        // showsDorderioTemplates() both hold, else the section's companyKey, else the company id
        // from getDataKey.
        val company = if (showAll && showsDorderioTemplates()) "dorderio" else companyKey ?: companyDataKey
        val format = selectedFormatOrFirst
        // Captured now so each async result can be compared with the templatesKey current when it
        // arrives.
        val dataKey = buildCacheKey(format)
        // A fresh cache keeps the items already set and only ends the refresh indicator.
        if (!shouldRefresh(dataKey)) {
            stopRefreshing()
            return
        }

        // A known format is requested directly. resolve returns a pair whose second element is
        // used below as the base URL, and the request asks for pageSize templates starting at 0.
        val templatesApi = if (format != null) {
            endpointsRepository.resolve(
                String.format("brand/companies/%1\$s/formats/%2\$s/templates?consume", company, format.id),
                "=true&limit=$pageSize&first=0"
            )
        } else {
            val section = homeSection
            // A company section that lacks either a campaign key or a campaign needs the company's
            // campaign list first.
            if (section.companyId != null && (section.campaignKey == null || campaign == null)) {
                // Without a campaign key, campaigns are fetched when none are cached or the cached
                // ones are outdated. With a key, they are fetched while the campaign is still
                // null.
                if (if (section.campaignKey == null) {
                        !formatsRepository.hasCampaigns(companyDataKey) || formatsRepository.isOutdated(companyDataKey)
                    } else campaign == null
                ) {
                    // Campaigns are fetched off the main thread, then on the main thread this
                    // either runs again, now with cached campaigns, or shows the error item.
                    // Neither happens if the section's key changed meanwhile.
                    fragment.lifecycleScope.launch(ioDispatcher) {
                        val fetched = formatsRepository.fetchCampaigns(companyDataKey, companyKey ?: company)
                        withContext(mainDispatcher) {
                            if (isCurrentDataKey(dataKey)) {
                                if (fetched.success) refreshFromNetwork() else setItems(listOf(EMPTY_PLACEHOLDER))
                            }
                        }
                    }
                    return
                }
                // The section's own campaign id wins; otherwise the first cached campaign that is
                // neither hidden nor unpublished is used.
                val campaignId = homeSection.campaignId
                    ?: if (formatsRepository.hasCampaigns(companyDataKey)) {
                        formatsRepository.getCampaigns(companyDataKey).firstOrNull { !it.isHidden && it.isPublished }?.id
                    } else null
                if (campaignId == null) {
                    // No campaign to load: the error item is shown, but only while this key is
                    // still current.
                    if (dataKey == templatesKey) setItems(listOf(EMPTY_PLACEHOLDER))
                    return
                }
                endpointsRepository.resolve(
                    String.format("brand/companies/%1\$s/campaigns/%2\$s/templates?consume", company, campaignId),
                    "=true&limit=$pageSize&first=0"
                )
            } else if (section.campaignKey == "CUSTOM_FORMATS") {
                stopRefreshing()
                return
            } else {
                val campaign = campaign
                // A company campaign whose templates are not loaded yet gets them first. On
                // success this runs again; on failure the error item is shown, and both only if
                // the key is still current.
                if (homeSection.companyId != null && campaign != null && !campaign.hasTemplates) {
                    fragment.lifecycleScope.launch {
                        if (formatsRepository.fetchCampaignTemplates(homeSection.companyId!!.toString(), campaign, true)) {
                            if (isCurrentDataKey(dataKey)) withContext(mainDispatcher) { refreshFromNetwork() }
                        } else if (isCurrentDataKey(dataKey)) {
                            withContext(mainDispatcher) { setItems(listOf(EMPTY_PLACEHOLDER)) }
                        }
                    }
                    return
                }
                // Otherwise templates are requested by the section id under the company.
                endpointsRepository.resolve(
                    String.format("brand/companies/%1\$s/campaigns/%2\$s/templates?consume", company, homeSection.sectionId),
                    "=true&limit=$pageSize&first=0"
                )
            }
        }

        // The request and decoding run on the network dispatcher; only setItems is moved back to
        // the main thread.
        fragment.lifecycleScope.launchSafely(networkDispatcher, {
            val path = templatesApi.first
            val url = templatesApi.second
            // Requests to the known template hosts, or any request on staging, are made with
            // isPublic set.
            val isPublic = url == "https://static.templates.example/assets/" || url == ApiUrls.templatesCdnUrl ||
                    url == ApiUrls.templatesApiUrl || isStaging()
            val result = repository.fetch<JSONArray>(path, null, url, isPublic, MethodType.GET)
            // Only a null body with status 300 or above counts as failure; a null body with a
            // lower status is treated as an empty array below.
            if (result.data == null && result.status >= 300) {
                reportWarning(Exception("Error getting templates for $dataKey: ${result.status} ${result.data}"))
                withContext(mainDispatcher) { if (isCurrentDataKey(dataKey)) setItems(listOf(EMPTY_PLACEHOLDER)) }
                return@launchSafely
            }
            val array = result.data ?: JSONArray()
            // The raw array is passed through RestrictedTemplate.prepare with the section's
            // company id before it is decoded.
            RestrictedTemplate.prepare(array, homeSection.companyId?.toString())
            val json = array.toString()
            val type = object : TypeToken<List<RestrictedTemplate>>() {}.type
            // Same duplicate-key fallback as for the restrictedTemplate argument, with failures
            // reported and the list left null.
            var decoded: Result<List<RestrictedTemplate>?> = try {
                Result.success(gson.fromJson<List<RestrictedTemplate>?>(json, type))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            decoded.exceptionOrNull()?.let { e ->
                if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                    logWarning("Duplicate JSON key, falling back to remove duplicates and retry", e)
                    decoded = try {
                        Result.success(
                            gson.fromJson(json, object : TypeToken<JsonElement>() {})?.let {
                                plainGson.fromJson<List<RestrictedTemplate>?>(it.toJsonString(), type)
                            }
                        )
                    } catch (e2: CancellationException) {
                        throw e2
                    } catch (e2: Throwable) {
                        Result.failure(e2)
                    }
                    decoded.exceptionOrNull()?.let { e2 ->
                        reportError(Exception("$type cannot be deserialized from $json", e2))
                        decoded = Result.success(null)
                    }
                } else {
                    reportError(Exception("$type cannot be deserialized from $json", e))
                    decoded = Result.success(null)
                }
            }
            // Deleted templates are dropped silently, templates without pages are reported and
            // dropped, and a null decode becomes an empty list.
            val templates = decoded.getOrNull()?.filterTo(ArrayList()) { template ->
                if (template.isDeleted) false
                else if (template.pages.isNotEmpty()) true
                else {
                    reportError(Exception("Template ${template.name} (${template.id}) has no pages"))
                    false
                }
            } ?: ArrayList()
            // The cache is written even when the key is no longer current, so switching back can
            // use it.
            Cache.templates[dataKey] = templates
            // The key is marked refreshed only when onTemplatesFetched returns null.
            if (onTemplatesFetched(dataKey, templatesApi) == null) {
                markRefreshed(dataKey)
            }
            if (isCurrentDataKey(dataKey)) {
                // The list is replaced only while the section still shows this key.
                withContext(mainDispatcher) { setItems(templates) }
            }
        })
    }

    private fun isCurrentDataKey(dataKey: String) = dataKey == templatesKey

    /**
     * A company section with no cached campaigns always refreshes. For a company section without a
     * campaign key, the resolved endpoint is checked: when its URL is the template CDN, the number
     * before '?' in the pair's first element is compared with the cache's last update for dataKey.
     * For example, 120 against 100 refreshes. A value that cannot be parsed, or any other URL,
     * falls back to isStale.
     */
    override fun shouldRefresh(dataKey: String): Boolean {
        if (homeSection.companyId != null && !formatsRepository.hasCampaigns(getDataKey())) return true
        val section = homeSection
        if (section.companyId != null && section.campaignKey == null) {
            val campaignId = section.campaignId
                ?: formatsRepository.getCampaigns(getDataKey()).firstOrNull { !it.isHidden && it.isPublished }?.id
            val path = String.format(
                "brand/companies/%1\$s/campaigns/%2\$s/templates?consume",
                homeSection.companyKey ?: getDataKey(), campaignId
            )
            val (version, url) = Dorderio.versionedEndpointsRepository.resolve(path, "")
            var newer: Boolean? = null
            if (url == ApiUrls.templatesCdnUrl) {
                newer = try {
                    version.substringBefore('?').toLong() > (Config.dataCache?.lastUpdated(dataKey) ?: 0L)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    logException(Log.WARN, e)
                    null
                }
            }
            return newer ?: isStale(dataKey)
        } else {
            // Custom-format sections do not pass their section id to the staleness check.
            val format = selectedFormatOrFirst
            val sectionId = if (homeSection.campaignKey != "CUSTOM_FORMATS") homeSection.sectionId else null
            val stale = isFormatCacheStale(dataKey, false, format, sectionId)
            // isFormatCacheStale may return null, in which case isStale decides. A cache judged
            // fresh still refreshes unless the campaign's templates are loaded; a stale cache
            // always refreshes.
            return if (stale?.not() ?: !isStale(dataKey)) campaign?.hasTemplates != true else true
        }
    }

    /**
     * Cached data needs shown items, an up-to-date state, and an entry for the current key.
     */
    override fun hasCachedData(): Boolean =
        hasItems() && isUpToDate() && Cache.templates[templatesKey] != null

    override val emptyPlaceholderRes get() = emptyMessageRes

    override val isEmptyMessageEnabled get() = isEnterprise()
    override val isFirstItemPlaceholder: Boolean
        get() = (items.firstOrNull() as? PlaceholderTemplate)?.isPlaceholder == true
    override val showsDividers: Boolean get() = false
    override val hasAnimatedPreviews: Boolean get() = true
    /**
     * A locked campaign puts the whole section behind the paywall.
     */
    override val isPaywalled: Boolean get() = isCampaignPlaceholder()

    /**
     * While true, every cell uses VIEW_TYPE_LOCKED and no refresh is allowed.
     */
    override fun isCampaignPlaceholder() =
        campaign?.isLocked == true

    override fun isRefreshable(): Boolean {
        if (isCampaignPlaceholder())
            return false

        // && binds first: a company section without cached campaigns, or any stale section, can
        // refresh.
        return homeSection.companyId != null && !formatsRepository.hasCampaigns(getDataKey()) || isStale()
    }

    override fun isPremiumEnabled(): Boolean = canPurchase()

    private fun isLogoSection(): Boolean {
        // With home sections, the section is recognised by its company key or fixed company id;
        // otherwise by the format's or campaign's key among the logo micro-app keys. Either way,
        // aiLogoAvailable must also hold.
        if (usesHomeSections()) {
            if (homeSection.companyKey != "logos" && homeSection.companyId != 184479L)
                return false
        } else {
            val key = (selectedFormatOrFirst ?: campaign)?.key
            if (key == null || key !in MicroApp.LOGO.campaignKeys)
                return false
        }
        return aiLogoAvailable()
    }

    override val headerCount: Int
        get() {
            // At most one header, and only when the section asks for one in the create flow. A
            // logo section gets the AI header. Otherwise the section must be a digital card
            // section, by section id or by campaign key depending on usesSectionIds, and digital
            // cards must be available.
            if (homeSection.showHeader && pickTemplateFlow == PickTemplateFlow.CREATE) {
                if (isLogoSection()) return 1
                if (usesSectionIds) {
                    val sectionId = homeSection.sectionId ?: return 0
                    if (sectionId !in ApiUrls.digitalCardSectionIds) return 0
                } else {
                    val key = campaign?.key ?: return 0
                    if (key !in MicroApp.BIZC.campaignKeys) return 0
                }
                if (digitalCardsAvailable()) return 1
            }
            return 0
        }

    /**
     * Both types must match the cases in createPreviewHolder and getItemLayoutRes.
     */
    override fun getHeaderViewType(position: Int) = if (isLogoSection()) -2 else 10

    override val companyKey: String? get() = homeSection.companyKey

    /**
     * For custom formats, the first format with a non-zero id is used. Otherwise a format is
     * chosen only when exactly one is listed: with two listed formats singleOrNull gives null, and
     * the cache key falls back to _ALL_FORMATS.
     */
    private val selectedFormatOrFirst: LayoutFormat?
        get() = sectionFormat
            ?: if (homeSection.campaignKey == "CUSTOM_FORMATS") campaign?.formats?.firstOrNull { it.numericId != 0L }
            else campaign?.formats?.singleOrNull { it.isListed }

    /**
     * Tied to the current format, so it changes whenever campaign or homeSection does; the async
     * staleness checks rely on this.
     */
    override val templatesKey: String get() = buildCacheKey(selectedFormatOrFirst)

    /**
     * The section's own company id, or else the user's company id, as a string.
     */
    override fun getDataKey(): String = homeSection.companyId?.toString() ?: userCompanyId().toString()

    val sectionName: String
        get() {
            // Analytics name. A company section uses its key or id with the campaign title, or a
            // WORKSPACE_ name without a title. With no active company, it falls back to the format
            // or campaign key. Otherwise it uses the active company, or its parent when
            // usesParentCompany holds, and a missing parent gives UNKNOWN.
            val company = activeCompany()
            val name = if (homeSection.companyId != null) {
                campaign?.title?.let {
                    "${homeSection.companyKey ?: homeSection.companyId} ${it.toAnalyticsName()}".trim()
                } ?: "WORKSPACE_${homeSection.companyKey ?: homeSection.companyId}"
            } else if (company == null) {
                sectionFormat?.key ?: campaign?.key
            } else if (!usesParentCompany()) {
                "WORKSPACE_${company.key}"
            } else {
                company.parent?.let { parent ->
                    campaign?.title?.let { "${parent.key} ${it.toAnalyticsName()}" } ?: "WORKSPACE_${parent.key}"
                }
            }
            return name ?: "UNKNOWN"
        }

    /**
     * A format is shown only when listed, not deselected by the user, allowed in the campaign, and
     * fitting the current phone or tablet screen.
     */
    fun LayoutFormat.isShownIn(parent: Campaign?): Boolean =
        isListed && id !in unselectedFormats && isAllowedIn(parent) && fitsScreen(fragment.isTablet)

    override fun getCampaignFor(template: ListItem): Campaign? {
        // The two collection keys mix formats from several campaigns, so those items, like
        // sections without a campaign, get their campaign from TemplateActions per template.
        if (campaign?.key != "CUSTOM_FORMATS" && campaign?.key != "PRINTABLE_FORMATS") {
            campaign?.let { return it }
        }
        return super<TemplateActions>.getCampaignFor(template)
    }

    /**
     * Only PlaceholderTemplate items get a format here. The id is matched first in the section's
     * campaign, then in every cached campaign of the company, and the placeholder's own format is
     * the last resort.
     */
    override fun getLayoutFormatIfAlternative(template: ListItem): LayoutFormat? {
        val placeholder = template as? PlaceholderTemplate ?: return null
        var format: LayoutFormat? = campaign?.formats?.firstOrNull { it.numericId == placeholder.formatId }
        if (format == null && homeSection.companyId != null) {
            for (campaign in formatsRepository.getCampaigns(getDataKey())) {
                format = campaign.formats.firstOrNull { it.numericId == placeholder.formatId }
                if (format != null) break
            }
        }
        return format ?: placeholder.format
    }

    override fun isSelected(item: ListItem) = item in selectedTemplates

    /**
     * The argument chooses between the regular preview URL and the fallback one below.
     */
    override val ListItem.previewUrl: String?
        get() = (this as? RestrictedTemplate)?.getPreviewUrl(false)

    override val ListItem.previewUrlFallback: String?
        get() = (this as? RestrictedTemplate)?.getPreviewUrl(true)

    /**
     * Cells in this section offer no share URI.
     */
    override suspend fun getShareUri(view: View, position: Int, item: ListItem): Uri? = null

    /**
     * The cell height is the recycler's height in dp less 8, and the width follows the
     * height-to-width ratio. The ratio comes from a known size, else the format, else the
     * project's first page, else 1. For example, a 200 dp recycler with ratio 1.5 gives 192 by 128
     * dp, returned in pixels.
     */
    private fun computeCellSize(format: LayoutFormat?, knownSize: Size?): Size {
        val cellHeight = pxToDp(recyclerView.height).toFloat() / 1 - 8
        val ratio = if (knownSize != null) {
            knownSize.height / knownSize.width
        } else if (format != null) {
            format.height / format.width
        } else if (project == null) {
            1f
        } else {
            project!!.pages.first().height.toFloat() / project!!.pages.first().width.toFloat()
        }
        val cellWidth = cellHeight / ratio
        logVerbose("cellWidth: $cellWidth, cellHeight: $cellHeight")
        return Size(dpToPx(cellWidth), dpToPx(cellHeight))
    }

    /**
     * Sets a cell's width and returns its size, or returns null after setting the width to -2 (the
     * value of WRAP_CONTENT).
     */
    fun RecyclerViewHolder<ListItem>.layoutCell(
        view: View,
        dataKey: String = recycler?.templatesKey ?: "",
        position: Int = -1,
        minWidth: Int = dpToPxInt(64),
        format: LayoutFormat? = null,
        knownSize: Size? = null
    ): Size? {
        // An empty key means the holder has no section to size against.
        if (dataKey.isEmpty()) return null
        if (position > -1) {
            val nestedRecyclerView = recycler?.recyclerView
            // With no height yet, no ratio-based width can be computed. The cell wraps its content
            // for now and is re-bound once the recycler is laid out, provided the section still
            // shows the same key.
            if (nestedRecyclerView != null && nestedRecyclerView.height == 0) {
                logDebug("Nested recycler height 0 for $dataKey, position $position")
                view.setLayoutWidth(-2)
                recycler?.let { recycler ->
                    recycler.recyclerView.onLaidOut(recycler.fragment) {
                        if (dataKey == this@layoutCell.recycler?.templatesKey) {
                            logDebug("Nested recycler laid out, height now $height for $dataKey, position $position")
                            this@layoutCell.recycler?.updateItem(position)
                        }
                    }
                }
                return null
            }
        }
        val key = format?.key
        // Without a specific format, and with neither a project nor a known size, there is no
        // ratio to use, so the cell wraps its content.
        if (key == null || key.endsWith("_ALL_FORMATS")) {
            if ((recycler as? TemplateSection)?.project == null && knownSize == null) {
                view.setLayoutWidth(-2)
                return null
            }
        }
        val size = computeCellSize(format, knownSize)
        recycler?.let {
            // The computed size is fitted to the recycler with 32 dp padding and 8 dp spacing, and
            // the width never drops below minWidth, which defaults to 64 dp.
            view.setLayoutWidth(
                max(
                    minWidth,
                    it.fitCellSize(
                        size, it.recyclerView,
                        horizontalPadding = dpToPx(32).toInt(), spacing = dpToPx(8).toInt()
                    ).width.toInt()
                )
            )
        }
        return size
    }

    /**
     * -2 is the AI logo header and 10 the digital card banner, matching getHeaderViewType; every
     * other type is a template cell.
     */
    override fun createPreviewHolder(v: View, viewType: Int): RecyclerViewHolder<ListItem> =
        when (viewType) {
            -2 -> AiHeaderViewHolder(v)
            10 -> DigitalCardBannerViewHolder(v)
            else -> TemplatePreviewViewHolder(v, viewType)
        }

    override fun createEmptyViewHolder(v: View, viewType: Int): RecyclerViewHolder<ListItem> {
        return EmptyViewHolder(this, v)
    }

    /**
     * Locked and error cells get their own layouts; type 0 and any unlisted type use the plain
     * preview layout.
     */
    override fun getItemLayoutRes(viewType: Int): Int {
        val layout = when (viewType) {
            -2 -> R.layout.item_template_preview_ai_logo_header
            10 -> R.layout.item_get_started_action_first
            VIEW_TYPE_LOCKED -> R.layout.item_template_preview_locked
            VIEW_TYPE_ERROR -> R.layout.item_template_preview_error
            else -> R.layout.item_template_preview
        }
        return layout
    }

    /**
     * Joins the screen id, the company part and the format key with underscores. For company id 42
     * and format key FLYER, the key ends in _42_FLYER. Without a format and campaign key it ends
     * in _42__ALL_FORMATS, with the empty key leaving a double underscore.
     */
    fun buildCacheKey(format: LayoutFormat?): String {
        return Screen.TEMPLATES.id + "_" + (if (showAll && showsDorderioTemplates()) "dorderio" else getDataKey()) +
                "_" + (format?.key ?: ((homeSection.campaignKey ?: "") + "_ALL_FORMATS"))
    }

    override fun getItemViewType(position: Int): Int = when {
        // A locked campaign makes every cell locked before the item itself is looked at.
        isCampaignPlaceholder() -> VIEW_TYPE_LOCKED
        (items[position] as? PlaceholderTemplate)?.isError == true -> VIEW_TYPE_ERROR
        else -> 0
    }

    override fun onItemClick(v: View, position: Int) {
        val item = items[position]
        val placeholder = item as? PlaceholderTemplate
        // Loading and error placeholders do nothing when tapped.
        if (placeholder != null && (placeholder.isPlaceholder || placeholder.isError)) return
        val section = sectionName
        logInfo("PickTemplate: Tapped template in $section from flow: $pickTemplateFlow")
        Analytics.track("Template click", mapOf("section" to section))
        // Selection goes straight to creating only in the create flow, for a RestrictedTemplate,
        // and when auto-create is always on or the template is auto-creatable with auto-create
        // enabled.
        onItemAction(
            v, position, item,
            selectTemplate = pickTemplateFlow == PickTemplateFlow.CREATE && item is RestrictedTemplate &&
                    (alwaysAutoCreate() || item.isAutoCreatable && autoCreateEnabled())
        )
    }

    /**
     * These forward to TemplateActions' implementations without change.
     */
    override fun getAnalyticsParams(template: ListItem, position: Int?, source: String?, action: String?): Map<String, Any> =
        super<TemplateActions>.getAnalyticsParams(template, position, source, action)

    override fun isFormatCacheStale(dataKey: String, force: Boolean, format: LayoutFormat?, sectionId: Long?): Boolean? =
        super<TemplateActions>.isFormatCacheStale(dataKey, force, format, sectionId)

    override fun onTemplatesFetched(dataKey: String, templatesApi: Pair<String, String>): Unit? =
        super<TemplateActions>.onTemplatesFetched(dataKey, templatesApi)

    override fun <K, V> toPairs(map: Map<K, V>): Array<Pair<K, V>> = super<TemplateActions>.toPairs(map)

    override fun onTemplateSelected(
        position: Int, item: ListItem, sharedElement: View?,
        format: LayoutFormat?, template: JSONObject?, requestCode: Int, autoTool: String?,
        initIndex: Int?, showProgress: Boolean
    ) {
        super<TemplateActions>.onTemplateSelected(
            position, item, sharedElement, format,
            template, requestCode, autoTool, initIndex, showProgress
        )
    }

    override fun onItemAction(
        sharedElement: View?, actionId: Int, template: ListItem, data: JSONObject?,
        selectTemplate: Boolean,
        selectTemplateFromImageSize: Boolean
    ) {
        super<TemplateActions>.onItemAction(
            sharedElement,
            actionId,
            template,
            data,
            selectTemplate,
            selectTemplateFromImageSize
        )
    }

    /**
     * Header whose button posts the cmdTryAiLogo command instead of acting on an item.
     */
    inner class AiHeaderViewHolder(v: View) : RecyclerViewHolder<ListItem>(this@TemplateSection, v, false) {
        val tryNowButton: MaterialButton by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<MaterialButton>(R.id.bTryNow)
        }

        init {
            tryNowButton.setOnClickListener(::onTryNowClick)
        }

        override fun bind(position: Int, item: ListItem) = Unit

        override fun onBind(position: Int) {
            // When exclamations are hidden, the icon is removed and one leading inverted mark and
            // trailing ASCII or full-width exclamation marks are stripped, so "¡Try now!" becomes
            // "Try now".
            if (hidesExclamations()) {
                tryNowButton.run {
                    icon = null
                    text = text.toString().removePrefix("¡").removeSuffix("!").removeSuffix("！")
                }
            }
        }

        private fun onTryNowClick(v: View) {
            sendTryAiLogoEvent(v)
        }

        private fun sendTryAiLogoEvent(view: View) {
            CommandEvent("cmdTryAiLogo", "logos collection").send()
        }
    }

    /**
     * Banner sized as a large action card at full row height with 4 dp margins and an 8 dp corner
     * radius. Tapping it posts the cmdTryDigitalCard command.
     */
    inner class DigitalCardBannerViewHolder(v: View) : RecyclerViewHolder<ListItem>(this@TemplateSection, v, false) {
        init {
            v.findViewById<CardView>(R.id.cvGetStarted).also {
                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                    params.width = dimensionPixelSize(R.dimen.action_card_size_large_content)
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.setMargin(dpToPx(4).toInt())
                }
                it.radius = dpToPx(8f)
            }
            if (isDigitalCardApp()) {
                // Digital-card apps replace the banner title.
                v.findViewById<TextView>(R.id.tvTitle).setText(R.string.create_digital_card)
            }
            v.setOnClickListener {
                onDigitalCardClick(it)
            }
        }

        private fun onDigitalCardClick(v: View) {
            sendDigitalCardEvent(v)
        }

        private fun sendDigitalCardEvent(view: View) {
            CommandEvent("cmdTryDigitalCard", "business cards collection").send()
        }

        override fun bind(position: Int, item: ListItem) = Unit
    }

    /**
     * Template cell that shows a thumbnail with lock and auto-create badges.
     */
    inner class TemplatePreviewViewHolder(v: View, val viewType: Int) :
        AnimatedPreview.ViewHolder<ListItem>(this@TemplateSection, v) {
        private val lockedIcon: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<View>(R.id.ivLocked)
        }
        val autoCreateIcon: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<View>(R.id.ivAutoCreate)
        }

        /**
         * Initial width from the campaign's first listed format, or else its first format. No
         * position is passed, so the zero-height check is skipped.
         */
        private var cellSize: Size? = layoutCell(
            sharedElement,
            format = campaign?.formats?.firstOrNull { it.isListed } ?: campaign?.formats?.firstOrNull()
        )

        init {
            // Locked cells get a translucent accent behind the lock icon once, at creation.
            if (viewType == VIEW_TYPE_LOCKED) {
                lockedIcon.setBackgroundColor(accentColor(lockedIcon.context).withAlpha(51))
            }
        }

        override fun bind(position: Int, item: ListItem) {
            super.bind(position, item)
            // A holder no longer attached to a section binds nothing more.
            val dataKey = recycler?.templatesKey ?: return
            val format = (recycler as? TemplateSection)?.getLayoutFormatIfAlternative(item)
            val template = item as PlaceholderTemplate

            // Unique per key and position, so a shared-element transition finds this exact cell.
            sharedElement.transitionName = "${dataKey}_$position"
            val restrictedItem = item as? RestrictedTemplate
            val isLocked = viewType == VIEW_TYPE_LOCKED
            // Never free when locked. Otherwise free for id 0, premium users, unlocked formats, or
            // purchased templates.
            val isFree = !isLocked && (template.id == 0L || isPremiumUser() || format?.isUnlocked == true ||
                    template.id in Cache.purchasedTemplateIds)

            // Re-sized for each item, because a known template size or placeholder size changes
            // the ratio.
            cellSize = layoutCell(
                sharedElement, dataKey, position,
                format = format, knownSize = template.size ?: template.placeholderSize
            )

            if (template.isError) {
                this@TemplateSection.clearImage(sharedElement)
            } else {
                loadThumbnail(position, template, dataKey, restrictedItem, format)
                // Enterprise shows the lock only on locked sections. Elsewhere it needs a pro
                // template with locks not hidden, and either a template that is not free or one
                // that is auto-creatable with auto-create on. A premium user's auto-creatable pro
                // template, for example, still shows it.
                lockedIcon.visibility =
                    if (if (isEnterprise()) isLocked
                        else template.isPro && !hidesLocks() &&
                                (!isFree || restrictedItem != null && restrictedItem.isAutoCreatable && autoCreateEnabled())
                    ) View.VISIBLE else View.GONE
                // Outside the create flow, or with auto-create off, the icon's visibility is left
                // as it was.
                if (pickTemplateFlow == PickTemplateFlow.CREATE && autoCreateEnabled()) {
                    autoCreateIcon.visibility =
                        if (restrictedItem != null && restrictedItem.isAutoCreatable) View.VISIBLE else View.GONE
                }
            }

            // The loading indicator is shown only for loading placeholders.
            loadingIndicator?.visibility = if (template.isPlaceholder && !template.isError) View.VISIBLE else View.GONE
        }

        /**
         * Tries the cache first and then the network at the cell size. Once an image is in place,
         * it is upgraded to a full-size URL scaled for the screen. On failure with a CDN host, a
         * fallback URL is tried the same way. Every callback first checks that the holder still
         * shows this position and key, so a recycled cell is not overwritten.
         */
        private fun loadThumbnail(
            position: Int,
            item: PlaceholderTemplate,
            dataKey: String,
            restrictedItem: RestrictedTemplate?,
            format: LayoutFormat?
        ) {
            sharedElement.scaleType = ImageView.ScaleType.FIT_CENTER
            val project = (recycler as? TemplateSection)?.project
            val usePages = false
            val section = this@TemplateSection

            // Request tweaks: print product decoration with crop, resize to the cell, fit with the
            // current image as placeholder, and cache-only without fade.
            val withPrintProduct: Recycler<ListItem>.(RequestCreator) -> Unit = { creator ->
                (item as? RestrictedTemplate)?.printProduct?.decorate(creator, crop = true)
            }
            val withCellSize: Recycler<ListItem>.(RequestCreator) -> Unit = { creator ->
                withPrintProduct(this, creator)
                creator.resizeFor(
                    cellSize ?: Size(100, 100), this, recyclerView, dpToPxInt(32), dpToPx(8).toInt(),
                    isLowEnd(fragment?.activity), item.id != 0L
                )
            }
            val withPlaceholder: Recycler<ListItem>.(RequestCreator) -> Unit = { creator ->
                withPrintProduct(this, creator)
                creator.fitIn(this, recyclerView, dpToPxInt(32), dpToPx(8).toInt())
                creator.placeholderFrom(sharedElement.drawable, false)
            }
            val offlineOnly: Recycler<ListItem>.(RequestCreator) -> Unit = { creator ->
                withCellSize(this, creator)
                creator.networkPolicy(NetworkPolicy.OFFLINE).noFade()
            }

            val fragment = recycler?.fragment as? ScreenFragment
            // The size class sets the scale of the full-size URL: huge or large for large or
            // regular tablets, medium when displaySize.x is at least 420, small otherwise.
            val layoutSize = if (fragment != null && fragment.isLargeTablet) {
                LayoutFormat.LayoutSize.HUGE
            } else if ((recycler?.fragment as? ScreenFragment)?.isTablet == true) {
                LayoutFormat.LayoutSize.LARGE
            } else if (displaySize.x >= 420) {
                LayoutFormat.LayoutSize.MEDIUM
            } else {
                LayoutFormat.LayoutSize.SMALL
            }
            val scale = layoutSize.scale
            val url = item.thumbnailUrl(format, project)

            // Count of items before the position that are not restricted templates
            fun pageIndex(position: Int) = position - section.items.subList(0, position).count { it !is RestrictedTemplate }

            fun loadFullSize(currentUrl: String?, modification: Recycler<ListItem>.(RequestCreator) -> Unit) {
                // Without a format, the first loaded image gives the item its size. A
                // still-current cell is re-bound instead, so it is laid out with that ratio and
                // loading starts again.
                if (format == null && item.size == null) {
                    item.size = Size(sharedElement.drawable.intrinsicWidth, sharedElement.drawable.intrinsicHeight)
                    if (dataKey == recycler?.templatesKey && position == currentPosition) {
                        recycler?.updateItem(position)
                        return
                    }
                }
                val fullUrl = if (usePages && restrictedItem != null) {
                    restrictedItem.pages[pageIndex(position)].thumbnailUrl(restrictedItem, format, project, scale = scale)
                } else {
                    item.thumbnailUrl(format, project, scale = scale)
                }
                // The full-size request is skipped when its URL equals the one already loaded or
                // the cell has moved on.
                if (fullUrl != currentUrl && currentPosition == position && dataKey == recycler?.templatesKey) {
                    loadImage(fullUrl, sharedElement, modification = modification) { success ->
                        if (!success && currentPosition == position && dataKey == recycler?.templatesKey) {
                            // Only a URL on a known CDN host gets a fallback; the loop stops at
                            // the first host that matches, and success is reported through
                            // notifyFallbackUsed.
                            for (host in AppConfig.cdnHosts.values) {
                                if (fullUrl != null && fullUrl.startsWith(host)) {
                                    val fallbackUrl = if (usePages && restrictedItem != null) {
                                        restrictedItem.pages[pageIndex(position)]
                                            .thumbnailUrl(restrictedItem, format, project, true, scale)
                                    } else {
                                        item.thumbnailUrl(format, project, true, scale)
                                    }
                                    loadImage(fallbackUrl, sharedElement, modification = modification) { loaded ->
                                        if (loaded && fullUrl != null && fallbackUrl != null && recycler?.activity != null) {
                                            notifyFallbackUsed(recycler?.activity, fullUrl, fallbackUrl)
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            }

            // A cached hit goes straight to the full-size upgrade; a miss is requested from the
            // network at the cell size.
            loadImage(url, sharedElement, modification = offlineOnly) { cached ->
                if (cached) {
                    loadFullSize(url, withPlaceholder)
                } else if (currentPosition == position && dataKey == recycler?.templatesKey) {
                    loadImage(url, sharedElement, modification = withCellSize) { loaded ->
                        if (loaded) {
                            loadFullSize(url, withPlaceholder)
                        } else {
                            if (currentPosition == position && dataKey == recycler?.templatesKey) {
                                for (host in AppConfig.cdnHosts.values) {
                                    if (url != null && url.startsWith(host)) {
                                        val fallbackUrl = if (usePages && restrictedItem != null) {
                                            restrictedItem.pages[pageIndex(position)]
                                                .thumbnailUrl(restrictedItem, format, project, true, scale)
                                        } else {
                                            item.thumbnailUrl(format, project, true, scale)
                                        }
                                        loadImage(fallbackUrl, sharedElement, modification = offlineOnly) { fallbackCached ->
                                            if (fallbackCached) {
                                                loadFullSize(url, withPlaceholder)
                                            } else if (currentPosition == position && dataKey == recycler?.templatesKey) {
                                                loadImage(fallbackUrl, sharedElement, modification = withCellSize) { fallbackLoaded ->
                                                    if (fallbackLoaded) {
                                                        if (url != null && fallbackUrl != null && recycler?.activity != null) {
                                                            notifyFallbackUsed(recycler?.activity, url, fallbackUrl)
                                                        }
                                                        loadFullSize(url, withPlaceholder)
                                                    } else if (currentPosition == position && dataKey == recycler?.templatesKey) {
                                                        sharedElement.scaleType = ImageView.ScaleType.CENTER_INSIDE
                                                    }
                                                }
                                            }
                                        }
                                        // Returns so the CENTER_INSIDE step below is reached only
                                        // when the URL is on no CDN host.
                                        return@loadImage
                                    }
                                }
                            }
                            // With no fallback to try, the failed cell keeps its image centered
                            // inside.
                            if (currentPosition == position && dataKey == recycler?.templatesKey) {
                                sharedElement.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }
                        }
                    }
                }
            }
        }
    }
}
