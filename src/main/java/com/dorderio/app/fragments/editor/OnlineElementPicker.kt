/*
 * Lists stickers and icons from a marketplace search, optionally headed by an AI logo banner, and
 * routes a tapped item to the right outcome. Search state from SearchOptions (query, typed text,
 * category, filters) builds cacheKey. fetchItems and fetchFromMarketplace capture that key before
 * a request and compare it afterwards, so results for a superseded search are dropped. Fetched
 * JSON becomes EditorElement items in parseElements. onItemSelected then emits a brand kit asset,
 * asks for license acceptance, opens payment, obtains a license, or sends the chosen media as a
 * CommandEvent, steered by the arguments read in onCreate.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.activity.main.MediaLicensePaymentActivity
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.searchPager
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.aiIconsEnabled
import com.dorderio.app.utilities.aiImagesEnabled
import com.dorderio.app.utilities.alertAlreadyLicensed
import com.dorderio.app.utilities.compactAiButton
import com.dorderio.app.utilities.errorToast
import com.dorderio.app.utilities.hasPremiumAccess
import com.dorderio.app.utilities.isCustomBranded
import com.dorderio.app.utilities.obtainLicense
import com.dorderio.app.utilities.openBrandKitAsset
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.app.utilities.truncateForLog
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.applyWindowInsets
import com.dorderio.core.base.attrDrawable
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.foregroundColor
import com.dorderio.core.base.getStringFormatted
import com.dorderio.core.base.hexColor
import com.dorderio.core.base.longValue
import com.dorderio.core.base.pixelSize
import com.dorderio.core.base.readJson
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.storeLong
import com.dorderio.core.base.storeString
import com.dorderio.core.base.stringOf
import com.dorderio.core.base.stringValue
import com.dorderio.core.util.SelectableLinkMovementMethod
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.args
import com.dorderio.core.util.byHtml
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.hasValue
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.launchWithContext
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.reportException
import com.dorderio.core.util.senderTag
import com.dorderio.core.util.setBottomPadding
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toJson
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

/**
 * Implements both ElementPicker and SearchOptions; where both define a member, such as
 * onBackPressed or onEventMainThread, it calls each supertype explicitly.
 */
open class OnlineElementPicker : ElementPicker(), SearchOptions {

    override var allowSelection = false
    override var searchCategory: String? = null
    override var hasNextPage = false
    override var isSearchLoaded = false
    override var searchTask: SearchOptions.SearchTask? = null

    /**
     * Set in onCreate from the ordinal in argBrandKitContext; stays null when that index is
     * negative or absent.
     */
    var brandKitContext: BrandKitContext? = null
        private set

    /**
     * When true, tapping an element whose url still equals its id first fetches the real svg url;
     * it is also passed as the flag of cmdMediaSelected.
     */
    private var addOwnElements = false
    /**
     * Defaults to 0 and keeps its value when no argument is given; a zero folder lets an item with
     * purchase data go through obtainLicense even when it is not paid.
     */
    private var folderId: Long = 0

    override val screen: Screen = Screen.ONLINE_ELEMENT_PICKER

    override val categoryKey: String = elementPicker.dropDown.stickerCategory.key

    override val searchHintKey: String = elementPicker.textField.searchStickers.key
    override var searchText = ""
    override var pendingSearch = ""
    override var filters: Set<String> = HashSet()
    override var pendingFilters: Set<String> = HashSet()
    override var excludeFilters: Set<String> = HashSet()
    override var contentFilters: Set<String> = HashSet()

    /**
     * The LIBRARY_LOGO flow turns off paid content and skips the obtainLicense branch of
     * onItemSelected.
     */
    var mediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE
        private set

    /**
     * Read from the "showAi" argument, defaulting to true; it is one of three conditions for the
     * AI header.
     */
    private var showAi = true

    override fun isStickerPicker() = this is StickerPicker

    override val hostActivity: ComponentActivity?
        get() = activity

    /**
     * Items the user can select get view type 0; the rest use the parent's type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!canSelectItem(items[position])) super.getItemViewType(position)
        else 0
    }

    /**
     * -2 marks the AI header. It is used only at position 0, with an empty query and AI images
     * enabled. getLayoutId and createHeaderViewHolder map -2 to the AI layout and holder.
     */
    override fun getHeaderViewType(position: Int): Int {
        return if (position == 0 && shouldShowAiHeader()) -2
        else super.getHeaderViewType(position)
    }

    private fun shouldShowAiHeader(): Boolean = showAi && searchQuery.isEmpty() && aiImagesEnabled()

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == -2) R.layout.item_ai_logo_header
        else super.getLayoutId(viewType)
    }

    override fun createHeaderViewHolder(v: View, viewType: Int): RecyclerViewHolder<Licenseable> {
        return if (viewType == -2)
            AiHeaderViewHolder(v)
        else
            super.createHeaderViewHolder(v, viewType)
    }

    /**
     * Example: a StickerPicker with the AI header shown has 2 extra rows; a plain picker during a
     * search has 0.
     */
    override fun getExtraItemCount(): Int {
        val stickerCategoryHeader = if (isStickerPicker()) 1 else 0
        return stickerCategoryHeader + if (shouldShowAiHeader()) 1 else 0
    }

    /**
     * Types below -4 come only from getEmptyViewType returning -5.
     */
    override fun onCreateViewHolder(v: View, viewType: Int): BaseViewHolder {
        return if (viewType < -4)
            EmptyFilteredResultsViewHolder(v)
        else
            super.onCreateViewHolder(v, viewType)
    }

    /**
     * && binds tighter than ||. The first block runs when the query is empty, or when every filter
     * category is selected and none are pending. Example: empty query, categories cached, no
     * filters gives offset 1 and type -5, a clickable empty view. The same case with any filter
     * active gives offset 0 and type -4. A query with only some categories selected also gives -5.
     */
    override fun getEmptyViewType(): Int {
        // One below -4 makes the empty view link to the search options
        val offset = if (searchQuery.isEmpty() || filters.size >= filterCategories().size && pendingFilters.isEmpty()) {
            if (Cache.stickerCategories.isEmpty() || filters.isNotEmpty()) 0 else 1
        } else {
            1
        }
        return -4 - offset
    }

    /**
     * Returning 0 leaves no empty text when nothing is being searched.
     */
    override fun getEmptyTextId(): Int = if (isSearching()) R.string.no_results else 0

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        elementPicker.stickerList.set(recyclerView)

        // Inside a DrawerActivity the bottom navigation overlaps the list, so its height is added
        // to the existing bottom padding before window insets are applied.
        if (activity is DrawerActivity) {
            val view = recyclerView
            view.setBottomPadding(pixelSize(R.dimen.bottom_navigation_height) + view.paddingBottom)

            recyclerView.applyWindowInsets()
        }
    }

    override val filterBarVisible: Boolean
        get() = false

    override fun hasCategories(): Boolean = true

    /**
     * Premium access alone is not enough; the LIBRARY_LOGO flow never allows paid content.
     */
    override fun isPaidContentAllowed(): Boolean =
        mediaPickingFlow != MediaPickingFlow.LIBRARY_LOGO && hasPremiumAccess()

    /**
     * The count comes from preferences and falls back to 70000 when the key is missing.
     */
    override fun getSignInText(): String = getStringFormatted(
        R.string.sign_in_to_gain_access_to_more_than_d_customizable_stickers_and_icons,
        defaultPrefs().getInt("prefsKeyStickersAndIcons", 70000)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // valueOf throws on an unknown name, so the argument must be an exact MediaPickingFlow
        // name, the same form this class passes to the payment screen.
        if (args.containsKey("argMediaPickingFlow")) {
            val flow = requireArguments().getString("argMediaPickingFlow")!!
            mediaPickingFlow = MediaPickingFlow.valueOf(flow)
        }
        addOwnElements = args.getBoolean("argAddOwnElements")
        showAi = args.getBoolean("showAi", true)
        val brandKitContextIndex = args.getInt("argBrandKitContext", -1)
        // The index is an enum ordinal, matching the ordinal or -1 written when opening
        // MediaLicensePaymentActivity.
        brandKitContext = if (brandKitContextIndex < 0) null else BrandKitContext.values()[brandKitContextIndex]
        folderId = arguments?.getLong("argFolderId", folderId) ?: folderId

        // Saved or argument state is restored first, so a restored query takes priority over the
        // stored last search below.
        restoreSearchState(savedInstanceState, arguments)

        // Falls back to the last search for this suffix, which is stored when a cmdNewSearchString
        // event is accepted.
        if (searchQuery.isEmpty()) {
            searchQuery = userPrefs.stringValue("prefsKeyLastSearchFor_$searchPrefsSuffix")
        }
    }

    /**
     * The first matching case wins. Example: query "cat" appends "_search_cat". With no query but
     * category "animals" it appends "_animals". With only typed text "hand-drawn" it appends
     * "_search_hand drawn".
     */
    override val cacheKey: String
        get() = super<SearchOptions>.cacheKey + when {
            isSearchable() && searchQuery.isNotEmpty() -> "_search_$searchQuery"
            selectedCategory.isNotEmpty() -> "_$selectedCategory"
            searchText.isNotEmpty() -> "_search_${searchText.replace('-', ' ')}"
            else -> ""
        }

    override fun isSearchable(): Boolean = true

    override fun onBackPressed(): Boolean = super<ElementPicker>.onBackPressed() || super<SearchOptions>.onBackPressed()

    /**
     * Announcing the current query on becoming visible lets other listeners pick up this screen's
     * search.
     */
    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)

        if (isVisibleToUser)
            CommandEvent("cmdNewSearchString", string = searchQuery, obj = screen).send()
    }

    /**
     * The key is captured before the asynchronous option load, so a callback that arrives after
     * the search changed does nothing on the non-marketplace path.
     */
    override fun fetchItems(refresh: Boolean) {
        val key = cacheKey
        loadSearchOptions { hasOptions ->
            val query = queryToFetch()

            // Marketplace paging is used only when options loaded and filters are chosen;
            // otherwise the list reloads through the normal path, or shows an error if options
            // failed while visible.
            if (hasOptions && filters.isNotEmpty()) {
                fetchFromMarketplace(refresh, query) { items ->
                    if (items == null)
                        errorToast()
                    else if (refresh)
                        setItems(items)
                    else
                        addItems(items)

                    stopRefreshing()
                }
            } else if (key == cacheKey) {
                if (hasOptions && refresh)
                    reload()
                else if (!hasOptions && isVisibleToUser)
                    errorToast()

                stopRefreshing()
            }
        }

        // The parent fetch starts at once and does not wait for loadSearchOptions to call back.
        super.fetchItems(refresh)
    }

    /** The typed search text, else the preset query or one of the default queries picked at random */
    fun queryToFetch(): String {
        // Default queries are a JSON list in preferences. When the list is missing or empty,
        // "icon" and "logo" are used.
        val queries = if (searchText.isNotEmpty()) {
            listOf(searchText.replace('-', ' '))
        } else {
            defaultPrefs().readJson<MutableList<String>>("prefsKeyDefaultElementSearchQueries", "[]").apply {
                if (isEmpty()) {
                    add("icon")
                    add("logo")
                }
            }
        }

        val query = searchQuery
        // A non-empty searchQuery overrides both searchText and the default list. Example: empty
        // searchQuery and no stored defaults returns "icon" or "logo" at random.
        return if (query.isEmpty()) queries.random() else query
    }

    /**
     * Refresh requests page 1; otherwise it requests pager.page + 1. pager.page advances only when
     * the response parses into items.
     */
    fun fetchFromMarketplace(refresh: Boolean, query: String = queryToFetch(), callback: (List<Licenseable>?) -> Unit) {
        val key = cacheKey
        val pager = searchPager()

        // Search options are parsed in the background only while no search task exists yet.
        if (searchTask == null) {
            launchWithContext(scope = lifecycleScope) {
                parseSearchOptions()
            }
        }

        val url = searchUrl(query, pageSize, if (!refresh) 1 + pager.page else 1)

        // If the result is missing or has no "results" array, items stays null, and fetchItems
        // shows an error toast.
        FirestarterK(lifecycleScope, url, ApiUrls.marketplaceHost, authenticate = true) { response ->
            val joResult = response.result
            val items = joResult?.optJSONArray("results")?.let { parseElements(it, joResult, true) }

            if (items != null)
                pager.page = if (refresh) 1 else pager.page + 1

            // The pager is already updated, but a result for a changed cacheKey is not delivered
            // to the callback.
            if (key == cacheKey)
                callback(items)
        }
    }

    override fun fetchCategories() {
        // Categories are requested for type sticker from the search host and handed to
        // onCategoriesFetched.
        FirestarterK(lifecycleScope, "api/search/category?type=sticker", ApiUrls.searchHost) { response ->
            onCategoriesFetched(response)
        }
    }

    /**
     * When isDataWrapped is true, each entry's fields are read from its "data" object. Entries are
     * dropped when url is missing, when url ends with "/", or when isText is 1.
     */
    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> {
        return (0 until jaData.length()).map {
            val json = jaData.getJSONObject(it)
            if (isDataWrapped) json.getJSONObject("data") else json
        }.filter {
            it.optStringOrNull("url") != null && !it.optString("url").endsWith("/") && it.optInt("isText") != 1
        }.mapNotNull { json ->
            try {
                // id, name and url are required, and a missing one throws, so the entry is
                // reported and skipped. Size defaults to 200 by 200. Without svg_url, url falls
                // back to the id, which also marks the icon as clean.
                EditorElement(json.getString("id"), ElementType.sticker).apply {
                    description = json.getString("name")
                    size = Size(json.optInt("width", 200), json.optInt("height", 200))
                    thumbUrl = json.getString("url")
                    url = json.optString("svg_url", id)
                    cleanIcon = url == id || json.optInt("clean") == 1
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation propagates instead of being reported as a broken icon.
                throw e
            } catch (t: Throwable) {
                reportException(Exception(truncateForLog("Broken icon: $json"), t))
                null
            }
        }
    }

    /**
     * Without filters nothing is served from cache, so the list always comes from a fetch. With
     * filters, the keyed cache entry is narrowed by filterItems with BrandKitAsset; if there is no
     * entry, the parent's cache is used.
     */
    override fun getCachedItems(): List<Licenseable> {
        return if (filters.isEmpty()) {
            emptyList()
        } else {
            Cache.mediaByKey[cacheKey]?.let { filterItems(it, BrandKitAsset::class.java) } ?: super.getCachedItems()
        }
    }

    /**
     * Both supertypes handle the event before this class's own commands.
     */
    override fun onEventMainThread(event: CommandEvent) {
        super<ElementPicker>.onEventMainThread(event)
        super<SearchOptions>.onEventMainThread(event)

        when (event.command) {
            "cmdElementsCacheUpdated" -> {
                // Only updates for this picker's current key trigger a reload.
                if (event.string == cacheKey)
                    reload()
            }
            "cmdNewSearchString" -> {
                // Events with number 0 are ignored. Otherwise the event is accepted if this picker
                // is visible, or if it has a search category while its toolbar activity is in the
                // foreground.
                if (event.number != 0 && (isVisibleToUser || (searchCategory != null && toolbarActivity()?.isInForeground == true))) {
                    // Repeating the current query is ignored once the list has items.
                    if (!isEmpty() && searchQuery == event.string)
                        return

                    searchQuery = event.string!!
                    userPrefs.storeString("prefsKeyLastSearchFor_$searchPrefsSuffix", searchQuery)

                    // Without a search category the picker only stops; with one it reapplies
                    // search options while visible.
                    if (searchCategory == null)
                        stop()
                    else if (isVisibleToUser)
                        applySearchOptions(query = searchQuery)
                }
            }
            "cmdNotifyProUnlocked" -> refreshAdapter()
            "cmdNotifyPaymentSuccessful" -> {
                // Reloads only when the pending push data holds that nested array and the array
                // reports hasValue for the event string.
                Dorderio.pendingPushData?.optJSONObject("shutterstock")?.optJSONObject("models")?.optJSONArray("role_based")?.run {
                    if (hasValue(event.string))
                        reload()
                }
            }
            "cmdNotifyOwnedLicensesChanged" -> reload()
        }
    }

    override fun onItemClick(v: View, position: Int) {
        val item = items[position]
        val element = item as? EditorElement

        // A url equal to the id means parseElements found no svg_url. The element's details are
        // fetched first, and selection continues only when a result arrives.
        if (addOwnElements && element != null && item.url == element.id) {
            lifecycleScope.launchSafely {
                startRefreshing()

                val response = repository.request<JSONObject>("api/search/sticker?id=${element.id}", host = ApiUrls.searchHost)
                val result = response.result

                if (result != null) {
                    withContext(ioDispatcher()) {
                        element.url = result.optString("svg_url", element.url)
                    }
                }

                if (result != null) {
                    stopRefreshing()
                    super.onItemClick(v, position)
                } else {
                    stopRefreshing()
                    errorToast()
                }
            }
        } else {
            super.onItemClick(v, position)
        }
    }

    /**
     * Branches are tried in order and the first match wins: brand kit asset, license acceptance,
     * payment screen, license obtaining, plain selection, and otherwise the parent's handling.
     */
    override fun onItemSelected(item: Licenseable, v: View, position: Int) {
        val isFree = item.includedInSubscription
        val paidButFree = !isFree
        val userCanSelectItem = canSelectItem(item, paidButFree = paidButFree)
        // In the editor case only the asset and license-dialog branches apply; the rest fall
        // through to the parent.
        val editor = brandKitContext?.isEditor == true && activity is EditorActivity

        when {
            item.asset != null -> {
                saveToDb(item)

                // Outside a drawer host the picker closes; inside one the asset is opened instead.
                if (activity !is DrawerActivity) {
                    close()
                } else {
                    activity?.openBrandKitAsset(item.asset)
                }

                CommandEvent("cmdBrandKitElementSelected", senderTag, obj = item.asset, brandKitContext = brandKitContext, mediaPickingFlow = mediaPickingFlow).send()
            }
            // The dialog shows when the stored acceptance time is not later than the last license
            // update. Example: accepted at 100 and updated at 200 shows it; accepted at 300 skips
            // it.
            !userCanSelectItem && item.paid && item.provider == "sstk" &&
                    userPrefs.longValue("prefsKeyTimeAcceptedShutterstockLicense") <= userPrefs.longValue("prefsKeyShutterstockLicenseLastUpdated") -> {
                // Captured when the dialog is built, so the stored acceptance time is when the
                // dialog opened, not when it was accepted.
                val timeNow = System.currentTimeMillis()

                alertCompat {
                    val textView = inflateLayout(R.layout.dialog_text) as TextView
                    val appName = AppConfig.brandName()
                    val licenseUrl = defaultPrefs().getString("prefsKeyShutterstockLicenseUrl", AppConfig.defaultShutterstockLicenseUrl())!!
                    textView.text = getStringFormatted(R.string.you_can_use_all_shutterstock_imagery_in_s1_etc_accept_s2, appName, licenseUrl).byHtml()
                    SelectableLinkMovementMethod.applyTo(this@OnlineElementPicker, textView, false)
                    setCustomView(textView)

                    positiveButton(R.string.accept_license) {
                        userPrefs.storeLong("prefsKeyTimeAcceptedShutterstockLicense", timeNow)

                        // Selection runs again with the new timestamp, so a time later than the
                        // last update lets it pass this branch.
                        onItemSelected(item, v, position)
                    }

                    cancelButton { }
                }.showSafely()
            }
            !userCanSelectItem && !isFree && !editor && item.paid -> {
                saveToDb(item)

                // Combining cache key and position gives each tile its own transition name.
                val transitionName = "${cacheKey}_$position"

                // Nothing happens if the fragment is detached, because intentFor then yields null.
                val intent = activity?.intentFor(MediaLicensePaymentActivity::class.java,
                        "item" to item.toJson(),
                        "text" to senderTag,
                        "argBrandKitContext" to (brandKitContext?.ordinal ?: -1),
                        "argMediaPickingFlow" to mediaPickingFlow.name,
                        "argTransitionName" to transitionName
                ) ?: return

                // 4122 is matched in onActivityResult, which closes a non-drawer host after a
                // successful payment.
                startActivityForResult(intent, 4122, null)
            }
            !editor && item.purchaseJson != null && (item.paid || folderId == 0L) && mediaPickingFlow != MediaPickingFlow.LIBRARY_LOGO -> {
                showProgress(R.string.processing)
                // The weak reference keeps the licensing callback from holding the fragment, and
                // each branch checks isAlive before touching it.
                val reference = WeakReference(this)
                activity?.obtainLicense(item.joPurchase, thumbSize = item.thumbSize, contentType = item.contentType, brandKitContext = brandKitContext, assetType = BrandKitAssetType.ICON) { licensed ->
                    val selectLicensedElement = {
                        selectLicensedElement(item, this, licensed)
                    }

                    when {
                        // Once search has loaded, a licensed result is selected directly;
                        // otherwise the user is told it is already licensed and can select it from
                        // there.
                        licensed != null && isSearchLoaded && reference.get()?.isAlive() == true -> {
                            selectLicensedElement()
                        }
                        licensed != null && reference.get()?.isAlive() == true -> {
                            alertAlreadyLicensed(licensed, selectLicensedElement)
                        }
                        else -> {
                            reference.get()?.let {
                                if (it.isAlive()) {
                                    if (!paidButFree && !item.includedInSubscription)
                                        onItemSelected(item, v, position)
                                }
                            }
                        }
                    }
                }
            }
            // The picker closes first and the media event is sent 500 ms later; the media copies
            // the item's license data.
            !editor -> {
                saveToDb(item)
                close()
                val media = Media(Media.typeOnlineUrl).apply { copyLicenseDataFrom(item) }
                CommandEvent("cmdMediaSelected", senderTag, obj = brandKitContext, media = media, mediaPickingFlow = mediaPickingFlow, flag = addOwnElements).send(500L)
            }
            else -> super.onItemSelected(item, v, position)
        }
    }

    /**
     * Shared by both licensed outcomes. It finishes a non-drawer host, then sends the first
     * BrandKitAsset among the returned assets, or else the item as online media with the same 500
     * ms delay.
     */
    private fun OnlineElementPicker.selectLicensedElement(item: Licenseable, activity: FragmentActivity, assets: List<Asset>?) {
        saveToDb(item)

        if (activity !is DrawerActivity)
            activity.finish()

        val brandKitAsset = assets?.firstOrNull { it is BrandKitAsset } as? BrandKitAsset

        if (brandKitAsset != null) {
            CommandEvent("cmdBrandKitElementSelected", senderTag, obj = brandKitAsset, brandKitContext = brandKitContext, mediaPickingFlow = mediaPickingFlow).send()
        } else {
            val media = Media(Media.typeOnlineUrl).apply { copyLicenseDataFrom(item) }
            CommandEvent("cmdMediaSelected", senderTag, obj = brandKitContext, media = media, mediaPickingFlow = mediaPickingFlow, flag = addOwnElements).send(500L)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 4122) {
            if (resultCode == Activity.RESULT_OK) {
                if (activity !is DrawerActivity)
                    activity?.finish()
            }
        }
    }

    /**
     * Backs view type -5; tapping anywhere on the empty view sends cmdShowSearchOptions.
     */
    inner class EmptyFilteredResultsViewHolder(v: View) : EmptyViewHolder(v) {
        init {
            v.background = v.context.attrDrawable(R.attr.selectableItemBackground)

            v.setOnClickListener(::onSearchOptionsClick)
        }

        private fun showSearchOptions(view: View) {
            CommandEvent("cmdShowSearchOptions").send()
        }

        private fun onSearchOptionsClick(view: View) {
            showSearchOptions(view)
        }

        /**
         * The hint after "nothing found" is tinted with the accent color and rendered as HTML.
         */
        override fun bindMessage() {
            emptyTextView.text = "${stringOf(R.string.nothing_found)} <font color='${hexColor(this@OnlineElementPicker.accentColor())}'>${stringOf(R.string.try_searching_all_elements)}</font>".byHtml()
        }
    }

    inner class AiHeaderViewHolder(v: View) : BaseViewHolder(v) {
        /**
         * The lazy has no synchronization; the button is first looked up in init.
         */
        private val tryNowButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<MaterialButton>(R.id.bTryNow) }

        init {
            tryNowButton.setOnClickListener(::onTryAiLogoClicked)

            if (isCustomBranded())
                v.findViewById<TextView>(R.id.tvTitle).text = getStringFormatted(R.string.generate_logo_with_s_ai, AppConfig.brandName())
        }

        private fun onTryAiLogoClicked(view: View) {
            // Checks run in order: editor context first, then typed search text, then the images
            // screen.
            val from = when {
                brandKitContext?.isEditor == true && activity is EditorActivity -> "editor"
                searchText.isNotEmpty() -> "SMB"
                parentScreenFragment()?.screen == Screen.IMAGES -> "images"
                else -> "image picker"
            }

            // The images screen gets cmdTryAiLogo. Elsewhere the tap is tracked and an AI image
            // request is sent with the host activity's hashCode, or 0 without one.
            if (parentScreenFragment()?.screen == Screen.IMAGES) {
                CommandEvent("cmdTryAiLogo", from).send()
            } else {
                Analytics.track("Try AI logo", mapOf("from" to from))
                CommandEvent("cmdAiImageRequested", from, activity?.hashCode() ?: 0, mediaPickingFlow = mediaPickingFlow, flag = true).send()
            }
        }

        override fun bindPosition(position: Int) {
            // The compact button shows the AI icon, tinted to the foreground color, or no icon
            // (0). Leading "¡" and trailing "!" or "！" are stripped, so "¡Try!" becomes "Try".
            if (compactAiButton()) {
                with(tryNowButton) {
                    setIconResource(
                        if (aiIconsEnabled) {
                            iconTint = ColorStateList.valueOf(foregroundColor())
                            R.drawable.editor_ai_write
                        } else {
                            0
                        }
                    )

                    text = text.toString().removePrefix("¡").removeSuffix("!").removeSuffix("！")
                }
            }
        }
    }
}
