/*
 * Shows a paged, searchable grid of templates for one format, a whole campaign, a search, or the
 * pages of a single restricted template, and turns a tap into a new design, an added page or a
 * changed template in the editor. Items come from the server through fetchItems into
 * Cache.templates, then pass through setItems, which adds blank or grid tiles, ads and
 * free/premium interleaving, and the view holders draw them at sizes set by layoutSize and
 * spanCount. A tap runs selectTemplate, which may first load permissions, owned templates or
 * credit, and then calls load. load either creates a project on the server and opens the editor
 * through LoadEditorCallback, or builds the editor intent directly in
 * loadEditorForProjectAndSetFormatAndParams. Image requests are tagged with imageLoadTag so that
 * scrolling, visibility and view teardown can pause, resume or cancel them, and replies from
 * dialogs and other screens arrive as events in onEventMainThread.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.network.ApiResponse
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.apiRequest
import com.dorderio.app.model.pageState
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.cacheImageUrl
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.OurAdList
import com.dorderio.app.utilities.availableCredit
import com.dorderio.app.utilities.canBuyCredit
import com.dorderio.app.utilities.canEditTemplates
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.currentMicroApp
import com.dorderio.app.utilities.delegatesToDorderioApp
import com.dorderio.app.utilities.fitCellSize
import com.dorderio.app.utilities.hasPremiumAccount
import com.dorderio.app.utilities.hideFreeLabels
import com.dorderio.app.utilities.isAutomationEnabled
import com.dorderio.app.utilities.isCompanyMember
import com.dorderio.app.utilities.isFreeAccount
import com.dorderio.app.utilities.isPro
import com.dorderio.app.utilities.isRestrictionAllowed
import com.dorderio.app.utilities.isSubscribed
import com.dorderio.app.utilities.isViewOnly
import com.dorderio.app.utilities.isWattpad
import com.dorderio.app.utilities.openPaywall
import com.dorderio.app.utilities.prefersSingleSpan
import com.dorderio.app.utilities.refreshCredit
import com.dorderio.app.utilities.refreshOwnedTemplates
import com.dorderio.app.utilities.reportError
import com.dorderio.app.utilities.shouldNotOpenEditor
import com.dorderio.app.utilities.showLoadError
import com.dorderio.app.utilities.showsDorderioTemplates
import com.dorderio.app.utilities.test.create
import com.dorderio.app.utilities.test.templatePicker
import com.dorderio.app.utilities.toJsonRequestBody
import com.dorderio.app.utilities.toast
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.setRefreshing
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.Search
import com.dorderio.core.util.getFromJson
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.picasso
import com.dorderio.core.util.toJsonString
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.ImageSuffixes
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.SearchableList
import com.dorderio.core.util.hasFastConnection
import com.dorderio.core.util.indexArg
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.isVisibleInActivity
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logVerbose
import com.dorderio.core.util.requireArgs
import androidx.core.net.toUri
import com.dorderio.core.util.toolbarActivity
import com.dorderio.app.widget.TemplateOptions
import com.dorderio.core.util.alert
import androidx.core.os.bundleOf
import com.dorderio.core.util.setPaddingBottom
import com.dorderio.core.util.setPaddingTop
import com.dorderio.core.util.WeakScrollListener
import com.dorderio.app.model.Ad
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.Folder
import com.dorderio.app.model.GridTemplate
import com.dorderio.app.model.OurAdItem
import com.dorderio.app.model.LayoutFormat as ProjectFormat
import com.dorderio.app.model.PlaceholderTemplate
import com.dorderio.app.model.ListItem as RecyclerItem
import com.dorderio.app.model.RestrictedTemplate as RestrictedItem
import org.json.JSONObject
import com.dorderio.app.network.apiServer
import com.dorderio.app.network.webUrl
import com.dorderio.core.base.applyWindowInsets
import com.dorderio.core.base.attrColor
import com.dorderio.core.base.color
import com.dorderio.core.base.dimen
import com.dorderio.core.base.dp
import com.dorderio.core.base.prefString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.round
import com.dorderio.core.base.string
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

/**
 * Implements OurAdList so ads can be mixed into the list and SearchableList so the toolbar search
 * drives searchQuery; subclasses can change screenType and override isCustomOrAddPage,
 * isAddPageFlow and getPreviewUri.
 */
open class Templates : PaginatedRecyclerScreenFragment<RecyclerItem>(), OurAdList<RecyclerItem>, SearchableList {

  /**
   * Project that add-page and change-template flows work on, read from argProject; cellSize and
   * layoutSize take its first design's shape when no format is set.
   */
  var project: Project? = null
  var format: ProjectFormat? = null
  /**
   * When set, the list shows the pages of this one template rather than fetched templates:
   * cachedItems repeats it once per page, fetchItems reloads it on refresh, and
   * hasRestrictedTemplate tests for this mode.
   */
  var restrictedTemplate: RestrictedItem? = null
  /**
   * Permissions for the picked template, read from argRestrictions or loaded in selectTemplate,
   * then passed down to load and checked with isRestrictionAllowed.
   */
  var restrictions: JSONObject? = null
  var showAll = false
  /**
   * True when picking hands off to the other app by deep link; set once in onCreate, it also turns
   * ads off and makes selectTemplate skip its server-side branches.
   */
  var localOnly = false
  /**
   * Adds a suffix to imageLoadTag and lets a query equal to the printables label still count as
   * browsing in isSearching.
   */
  var insidePrintablesCampaign = false
  var reloading = false
  var lastRequestTime: Long? = null
  var lastResponseTime: Long? = null
  /**
   * Kept across recreation in onSaveInstanceState and cleared under the fragment lock whenever the
   * item set is replaced or a submitted query leaves the format's name.
   */
  var hasStartedPreloading = false
  /**
   * Copied from isAutomationEnabled() at creation; it gates the automation picker, the automation
   * icon and the extra bottom padding for campaigns with a bottom action.
   */
  var generateDuplicate = false
  var pickFlow = PickTemplateFlow.CREATE
  /**
   * Read once when the fragment is built; many branches below choose between the premium-account
   * and the standard behaviour on this value, so it does not follow later account changes.
   */
  var premiumAccount = hasPremiumAccount()
  override var searchQuery = ""
  open val screenType: Screen = Screen.TEMPLATES
  override var selectedIndex = -1
  /**
   * Formats for mixed-format lists, filled from Cache.formats by cachedItems while empty;
   * formatFor and layoutSize look formats up here by numericId.
   */
  val formats = ArrayList<ProjectFormat>()
  /**
   * Pending preloads keyed by cache key or URL; PreloadTarget removes its own entry when the
   * bitmap loads or fails, and onDestroyView clears the rest.
   */
  val preloadQueue = ConcurrentHashMap<String, PreloadTarget>()

  override val screen: Screen
    get() = screenType

  /**
   * Reads the launch arguments; requireArgs means the fragment must be created with an arguments
   * bundle.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    generateDuplicate = isAutomationEnabled()

    val args = requireArgs()
    // Falls back to the initial CREATE flow when the argument is missing or of another type.
    pickFlow = args.getSerializable("argPickTemplateFlowType") as? PickTemplateFlow ?: pickFlow
    format = args.getFromJson("argLayoutFormat", object : TypeToken<ProjectFormat>() {})
    if (args.containsKey("argRestrictedTemplate"))
      restrictedTemplate = args.getFromJson("argRestrictedTemplate", object : TypeToken<RestrictedItem>() {})
    if (args.containsKey("argRestrictions"))
      // When the key is present its value must be a JSON object string: the !! fails on null and
      // JSONObject throws on malformed text.
      restrictions = JSONObject(args.getString("argRestrictions")!!)
    project = args.getFromJson("argProject", object : TypeToken<Project>() {})
    showAll = args.getBoolean("argShowAll")

    onCreateSearch(args, savedInstanceState)

    // Formats outside of the printable campaigns are only available in the Dorderio app
    localOnly = when {
      // When the app delegates, every pick is local-only.
      delegatesToDorderioApp() -> true
      // For a company member browsing all templates: no format means local; a printable format key
      // stays in-app; any other format is local unless some campaign with a printable key lists a
      // format of the same key. Example: key X, not printable itself but listed in a printable
      // campaign, gives false.
      isCompanyMember() && showAll -> when {
        format == null -> true
        ImageSuffixes.printableKeys()!!.contains(format!!.key) -> false
        else -> Cache.campaigns.none { campaign ->
          ImageSuffixes.printableKeys()!!.contains(campaign.key) && campaign.formats.any { it.key == format!!.key }
        }
      }
      else -> false
    }
    insidePrintablesCampaign = arguments?.getBoolean("argInsidePrintablesCampaign") == true
    // True only when restored from saved state that recorded it; a fresh fragment starts with
    // preloading not begun.
    hasStartedPreloading = savedInstanceState?.getBoolean("HAS_STARTED_PRELOADING_THUMBS") == true
  }

  override fun setupView(savedInstanceState: Bundle?) {
    super.setupView(savedInstanceState)

    val format = format
    if (format != null)
      // Labels the list through create.templateList: a custom format by width, height and unit run
      // together (for example 1080x1920px), another format by its key, and with no format the
      // search query.
      create.templateList.set(recyclerView, if (format.isCustom) "${format.width}x${format.height}${format.unit}" else format.key)
    else if (searchQuery.isNotEmpty())
      create.templateList.set(recyclerView, searchQuery)

    recyclerView.setBackgroundColor(attrColor(activity, android.R.attr.windowBackground, color(R.color.background, activity)))
    val padding = dp(5)
    recyclerView.setPadding(padding, padding, padding, padding)

    // Under a formats screen the list starts 64dp lower.
    if (parentScreen?.screen == Screen.FORMATS)
      recyclerView.setPaddingTop(dp(64))

    // A drawer host and a campaign with a bottom action (while automation is on) each add one
    // bottom-navigation height; both can apply, stacking two heights on top of the 5dp padding.
    if (activity is DrawerActivity)
      recyclerView.setPaddingBottom(dimen(R.dimen.bottom_navigation_height) + recyclerView.paddingBottom)

    if (campaign()?.hasBottomAction == true && generateDuplicate)
      recyclerView.setPaddingBottom(dimen(R.dimen.bottom_navigation_height) + recyclerView.paddingBottom)

    recyclerView.applyWindowInsets()

    // Mixed formats and premium accounts produce cells of varying height, so fixed size is turned
    // off for them.
    if (hasNoFormat() || premiumAccount)
      recyclerView.setHasFixedSize(false)
  }

  override fun onDestroyView() {
    // Pending preloads are forgotten and both tags are cancelled before the view goes, so Picasso
    // stops delivering into this view's cells and targets.
    preloadQueue.clear()
    val tag = imageLoadTag
    picasso().cancelTag(tag)
    picasso().cancelTag("${tag}_PRELOAD_QUEUE")
    super.onDestroyView()
  }

  override fun onResume() {
    // Sets the image load state from isShownToUser before the base onResume runs.
    updateImageLoad(isShownToUser)
    super.onResume()
    // As a standalone screen with no pager the activity title is set here.
    if (pager == null)
      activity?.setTitle(R.string.select_a_template)
  }

  override fun onVisibilityChanged(visible: Boolean) {
    super.onVisibilityChanged(visible)
    updateImageLoad(visible)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    onSaveSearch(outState)
    outState.putBoolean("HAS_STARTED_PRELOADING_THUMBS", hasStartedPreloading)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Request code 9100 is what load and loadEditorForProjectAndSetFormatAndParams start the
    // editor with; in add-page and change-template flows an OK result closes this picker with OK
    // as well.
    if ((pickFlow == PickTemplateFlow.ADD_PAGE || pickFlow == PickTemplateFlow.CHANGE_TEMPLATE) && requestCode == 9100 && resultCode == Activity.RESULT_OK) {
      activity?.setResult(resultCode)
      activity?.finish()
    }
  }

  /**
   * Handles app-wide events; commands not listed fall through to the OurAdList handler.
   */
  override fun onEventMainThread(event: Event) {
    when (event.command) {
      "cmdNotifyOwnedTemplatesChanged" -> notifyDataSetChanged()
      "cmdStartTemplateAutomationActivity" -> if (isShownToUser && event.flag != true) {
        // event.number is a list position and event.id the template id; when the item there has
        // another id the list changed since the event was sent and it is dropped. An event whose
        // flag is true does nothing in this branch.
        val item = items[event.number]
        if (item is RestrictedItem) {
          if (item.id != event.id) return
          // Premium templates need Pro to automate; otherwise the paywall opens instead of the
          // automation screen.
          if (item.isPremium && !isPro()) {
            activity.openPaywall("Automate premium template")
            return
          }
          // Passes the template id and, when the format belongs to a cached campaign, that
          // campaign's id.
          startActivity(
            activity?.intentFor<TemplateAutomationActivity>(
              "TEMPLATE_ID" to item.id,
              "CAMPAIGN_ID" to campaign()?.id
            )
          )
        }
      }
      "cmdUseCreditOnTemplate" -> if (event.number == hashCode()) {
        // Only the fragment whose hashCode equals event.number reacts; the same hashCode is sent
        // as the "item" extra to the viewer and credit screens. The item comes from the event,
        // else the restricted template, else nothing happens.
        val item = event.item as? RecyclerItem ?: restrictedTemplate ?: return
        // In the pages view event.data is a zero-based page counted among restricted items; it
        // becomes a list position by skipping the non-restricted items (such as ads) in front of
        // it. Outside that view the position is found by indexOf.
        val pageIndex = if (restrictedTemplate != null) (event.data as? Int)?.let { page ->
          var index = page
          if (restrictedTemplate != null) {
            // Skip the non restricted items in front of the requested page
            var counted = 0
            var skipped = 0
            // Example: items [ad, R, R, ad, R] and page 2: index 0 is an ad so skipped becomes 1,
            // indexes 1 and 2 are restricted so counted reaches 2; the position is 2 + 1 = 3.
            while (counted < page) {
              if (items[counted + skipped] is RestrictedItem) {
                counted++
                continue
              }
              skipped++
            }
            index += skipped
          }
          index
        } else null
        // indexOf gives -1 when the item has left the list, and then nothing loads.
        val position = pageIndex ?: items.indexOf(item)
        if (position > -1) {
          val page = event.data as? Int
          // The page passed on is one-based: data 0 gives page 1, data 2 gives page 3, and no data
          // gives max(1, -1) = 1.
          load(position, item, previewUrl = event.text, page = max(1, if (page != null) page + 1 else -1))
        }
      }
      "cmdOpenTemplateEdit" -> {
        // Same stale-item check as the automation branch; a flag of true opens the editor without
        // the viewer step through skipViewer.
        val item = items[event.number]
        if (item is RestrictedItem) {
          if (item.id != event.id) return
          selectTemplate(null, event.number, item, skipViewer = event.flag == true)
        }
      }
      // A template that supports automation, tapped: its options (automate it, view it, edit it).
      "cmdShowTemplateAutomationPicker" -> if (isShownToUser) {
        toolbarActivity?.showDialog(TemplateOptions().apply {
          // The dialog receives the position, template id and campaign id as a string.
          arguments = bundleOf("argPosition" to event.number, "argId" to event.id, "argCampaignId" to campaign()?.id?.toString())
        })
      }
      // Automating for the first time: what it does, told once, then the automation starts.
      "cmdShowTemplateAutomationIntro" -> if (isShownToUser) activity?.let { context ->
        context.alert(R.string.template_automation_intro, R.string.automate_template) {
          positiveButton(android.R.string.ok) {
            // Remembers that the intro was shown, then resends the start event with the same id,
            // position and flag so the automation branch above runs.
            prefs().edit().putBoolean("prefsKeyAutoCreateIntroShown", true).apply()
            Event("cmdStartTemplateAutomationActivity", id = event.id, number = event.number, flag = event.flag, value = event.value).send(0L)
          }
          negativeButton(android.R.string.cancel) { }
        }.show()
      }
      else -> super<OurAdList>.onEventMainThread(event)
    }
  }

  // Search

  override fun onSubmitSearch(query: String): Boolean = onQueryTextSubmit(query)

  override fun onQueryTextSubmit(query: String): Boolean {
    val name = format?.name
    // Preloading starts over unless the query still matches the current format's name.
    if (!(name != null && matchesQuery(name, query)))
      synchronized(this) {
        hasStartedPreloading = false
      }

    searchQuery = query

    // An empty query with no format ends the search and collapses the toolbar search; any other
    // query reloads the list from the start with a progress view.
    if (query.isEmpty() && format == null) {
      toolbarActivity()?.toolbar?.collapseActionView()
      clearSearch()
    } else
      resetAndShowProgress()

    return true
  }

  override fun onQueryTextChange(newText: String): Boolean = false

  override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

  override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true

  override fun getSubmitType(item: Any): Search.Submit = Search.Submit.SUGGESTION

  override fun getSuggestions(query: String): List<Any>? = null

  override fun onSuggestionsRequested(query: String) {}

  override fun onSearchTextChanged(text: String?) {}

  override fun onSearchOpened() {}

  override fun onSearchClosed() {}

  fun isSearching(): Boolean {
    // A query counts as a search unless it only names what the list already shows. In the pages
    // view nothing is a search; with no format any query is; a format without a name is not. A
    // query matching the format name, the printables label inside a printables campaign, or equal
    // to the campaign name is browsing, not searching.
    if (!hasRestrictedTemplate() && searchQuery.isNotEmpty()) {
      val format = format ?: return true
      val name = format.name
      if (name != null && !matchesSearchQuery(name) &&
        (!insidePrintablesCampaign || !matchesSearchQuery(string(R.string.printables)))
      ) {
        if (campaign()?.name != searchQuery) return true
      }
    }
    return false
  }

  // Content

  override fun cacheKey(): String =
    "${super.cacheKey()}_${if (showAll && showsDorderioTemplates()) "dorderio" else companyId()}_${restrictedTemplate?.key ?: format?.key}${if (isSearching()) "_$searchQuery" else ""}"

  /**
   * Key for the lists in Cache.templates; subclasses can override it to store items apart from
   * cacheKey.
   */
  open fun itemsCacheKey(): String = cacheKey()

  override fun refresh() {
    // Swaps in the cached format with the same key, so later requests and sizes use its current
    // values.
    val current = format
    if (current != null) {
      Cache.formats.firstOrNull { it.key == current.key }?.let { format = it }
    }
    super.refresh()
  }

  override fun onRefresh() {
    // With items shown and no query, pull-to-refresh is handed to the enclosing pager (or the
    // pager of that pager when it is itself a screen); failing that, the pages view refreshes the
    // current screen. Otherwise this list refreshes itself.
    if (!isEmpty() && searchQuery.isEmpty()) {
      stopRefreshing()
      val refreshed = pager?.let { pager ->
        ((pager as? ScreenFragment)?.pager ?: pager).refresh()
      }
      if (refreshed == null && hasRestrictedTemplate())
        toolbarActivity()?.currentScreen?.refresh()
    } else
      super.onRefresh()
  }

  /**
   * Besides the base rule, a custom format (numericId 0) is done once the known item count is
   * below Dorderio.pageSize; && binds tighter than ||.
   */
  override fun noMorePages(): Boolean =
    super.noMorePages() || pageState().itemCount < Dorderio.pageSize && format?.numericId == 0L

  override fun cachedItems(): List<RecyclerItem> {
    // Mixed-format lists take their formats from Cache.formats, and only when the list is still
    // empty.
    if (hasNoFormat() && formats.isEmpty())
      formats.addAll(Cache.formats)

    val pages = restrictedTemplate?.pages
    if (pages != null)
      // Pages view: one entry per page, all the same template object; load and the preview code
      // map a list position back to a page by counting restricted items.
      return pages.map { restrictedTemplate!! }

    // No cached list for the key gives an empty list.
    return Cache.templates[itemsCacheKey()] ?: emptyList()
  }

  override fun fetchItems(refresh: Boolean) {
    var company = "dorderio"

    // Refreshing the pages view reloads the template itself, from the dorderio company when
    // showing all templates, and BrandingTemplatePagesCallback handles the reply.
    if (refresh && hasRestrictedTemplate()) {
      FirestarterK<JSONObject>(
        activity,
        "brand/companies/%1\$s/templates/%2\$s".format(
          if (!showAll || !showsDorderioTemplates()) companyId() else company,
          restrictedTemplate!!.id
        ),
        server = apiServer(),
        onResult = BrandingTemplatePagesCallback(this)
      )
    } else if (!hasRestrictedTemplate() && isAlive()) {
      val key = cacheKey()
      val itemsKey = itemsCacheKey()
      val state = pageState()
      // The company is the literal dorderio only when showing all templates with
      // showsDorderioTemplates(); otherwise it is the user's company.
      if (!showAll || !showsDorderioTemplates())
        company = companyId()
      // A refresh starts from 0; later pages start at state.offset, which the reply below sets to
      // the cached size.
      val offset = if (refresh) 0 else state.offset
      val format = format

      // Page size grows as cells get thinner. Example: a SMALL format asks 30 items on a phone and
      // 50 on a tablet; with no format a phone asks 30 and a tablet 50.
      val limit = if (format != null || !isTablet) {
        if (format != null) when (layoutSize) {
          LayoutSize.HAIRLINE -> if (isTablet) 200 else 150
          LayoutSize.THINNEST -> if (isTablet) 150 else 120
          LayoutSize.THINNER -> if (isTablet) 120 else 100
          LayoutSize.THIN -> if (isTablet) 100 else 80
          LayoutSize.TINY -> if (isTablet) 80 else 50
          LayoutSize.SMALL -> if (isTablet) 50 else 30
          LayoutSize.MEDIUM -> if (isTablet) 30 else 20
          LayoutSize.LARGE -> if (isTablet) 20 else 15
          LayoutSize.HUGE -> if (isTablet) 15 else 10
          LayoutSize.TALL -> if (isTablet) 10 else 8
          LayoutSize.COLUMN -> if (isTablet) 8 else 6
        } else 30
      } else 50

      // Both paths end in ?consume, so the tails start with =true. All-formats lists ask the
      // campaign endpoint with format.id, other formats their format endpoint; a search adds q
      // with the UTF-8 encoded query. With no format the company-wide search is used, even with an
      // empty query.
      val request: Pair<String, String> = if (format != null) {
        val path = (if (isAllFormats()) "brand/companies/%1\$s/campaigns/%2\$s/templates"
        else "brand/companies/%1\$s/formats/%2\$s/templates") + "?consume"
        if (isSearching()) {
          val url = "$path=true".format(company, format.id) + "&q=" + URLEncoder.encode(searchQuery, "utf-8") +
            "&limit=" + limit + "&first=" + offset
          url to apiServer()
        } else
          apiRequest(path.format(company, format.id), "=true&limit=$limit&first=$offset")
      } else {
        val url = "brand/companies/%s/templates?consume".format(company) + "=true&q=" +
          URLEncoder.encode(searchQuery, "utf-8") + "&limit=" + limit + "&first=" + offset
        url to apiServer()
      }

      FirestarterK<List<RestrictedItem>>(
        activity,
        request.first,
        server = request.second,
        onResult = { response: ApiResponse<List<RestrictedItem>> ->
          val loaded = response.result
          if (loaded == null || key != cacheKey()) {
            // A null result ends refreshing and shows a load error; a reply for an older cacheKey
            // (the query or format changed while it was in flight) is dropped without touching the
            // cache.
            stopRefreshing()
            if (loaded == null) showLoadError()
          } else {
            // Later pages append to what is cached under itemsKey; a refresh replaces it.
            val cached = if (refresh) loaded else (Cache.templates[itemsKey] ?: emptyList()) + loaded
            Cache.templates[itemsKey] = cached
            state.offset = cached.size
            // A short page means the end, so itemCount equals the cached size; a full page
            // promises one more. Example: limit 30 and a second full page give 60 cached and
            // itemCount 90; a third page of 12 gives 72 and itemCount 72.
            state.itemCount = if (loaded.size < limit) cached.size else cached.size + limit
            setItems(cached)
          }
        }
      )
    } else
      stopRefreshing()
  }

  override fun setItems(newItems: Collection<RecyclerItem>?) {
    // Empty or null input skips extra tiles, ads and sorting.
    if (newItems == null || newItems.isEmpty()) {
      super.setItems(newItems)
      return
    }

    // Custom formats and premium add-page lists get a placeholder tile at the end; the add-page
    // flow gets an empty grid tile, which selectTemplate opens as the grid templates screen.
    val withExtras = when {
      isCustomOrAddPage() -> filterTemplates(newItems) + listOf(PlaceholderTemplate())
      isAddPageFlow() -> filterTemplates(newItems) + listOf(GridTemplate(JSONObject()))
      else -> filterTemplates(newItems)
    }
    // Ads go in before sorting, and the sort keeps every non-design item at its index.
    var result: Collection<RecyclerItem> = insertAds(withExtras, true)

    // Free and premium designs alternate for standard accounts; generated templates and custom or
    // add-page lists keep the server order.
    if (!premiumAccount && screenType != Screen.GENERATED_TEMPLATES && !isCustomOrAddPage()) {
      // Keep everything that is not a design where it is and alternate free and premium designs around it
      val nonDesignItems = SparseArray<RecyclerItem>()
      // Anything that is not a restricted template (ads, plain placeholders, grid tiles) is
      // recorded under its index in result.
      result.forEachIndexed { i, item ->
        if (item !is RestrictedItem) nonDesignItems.put(i, item)
      }
      val sorted = ArrayList<RecyclerItem>()
      // Restricted templates split into free and premium, each in its original order.
      val free = result.filter { (it as? RestrictedItem)?.let { template -> !template.isPremium } == true }.iterator()
      val premium = result.filter { (it as? RestrictedItem)?.isPremium == true }.iterator()
      var insertedCount = 0

      // Puts back the recorded items whose index equals the next slot; insertedCount counts those
      // added beyond the first slot in the current step.
      fun addNonDesignItems() {
        while (nonDesignItems.indexOfKey(sorted.size) > -1) {
          val nonDesignItemPosition = sorted.size
          sorted.add(nonDesignItems[nonDesignItemPosition])
          nonDesignItems.remove(nonDesignItemPosition)
          if (sorted.size > 1) insertedCount++
        }
      }

      // With no non-design items, free F1 F2 F3 and premium P1 P2 come out as F1 P1 F2 P2 F3; once
      // one kind runs out, the rest of the other follows in order.
      outer@ while (true) {
        var addedFree = false
        do {
          // Both kinds used up: leftover recorded items go at the end in index order and the loop
          // ends.
          if (!free.hasNext() && !premium.hasNext()) {
            while (nonDesignItems.size() > 0) {
              sorted.add(nonDesignItems.valueAt(0))
              nonDesignItems.removeAt(0)
            }
            result = sorted
            break@outer
          }
          insertedCount = 0
          addNonDesignItems()
          // A free design goes next when no item was just put back, or an odd number was put back
          // after a free one; the parity of insertedCount keeps the alternation going around ads.
          if (free.hasNext() && (insertedCount == 0 || insertedCount % 2 == 1 && addedFree)) {
            sorted.add(free.next())
            addNonDesignItems()
            addedFree = true
          }
        } while (!premium.hasNext() || insertedCount != 0 && (insertedCount % 2 != 1 || addedFree))
        // The inner loop exits only while a premium design remains, so next() has an item here.
        sorted.add(premium.next())
      }
    }

    super.setItems(result)
  }

  override fun replaceItems(items: Collection<RecyclerItem>) {
    // Unlike setItems, no extra tile or interleaving is added, just filtering and ads; preloading
    // restarts except in the pages view.
    if (!hasRestrictedTemplate()) {
      synchronized(this) {
        hasStartedPreloading = false
      }
    }
    super.replaceItems(insertAds(filterTemplates(items), false))
  }

  fun filterTemplates(newItems: Collection<RecyclerItem>): Collection<RecyclerItem> =
    if (currentMicroApp == MicroApp.COLL && !showAll)
      newItems.filter { item ->
        if (item !is PlaceholderTemplate || item.name == null)
          true
        else
          matchesQuery(item.name!!, "collage")
      }
    else
      newItems

  override fun onPageLoaded() {}

  override fun showsSearch(): Boolean = true

  override fun usesPagination(): Boolean = true

  override fun refreshOnStart(): Boolean = true

  /**
   * The pages view has no pull-to-refresh and no empty view.
   */
  override fun isRefreshEnabled(): Boolean = !hasRestrictedTemplate()

  override fun showsEmptyView(): Boolean = !hasRestrictedTemplate() && super.showsEmptyView()

  /**
   * The list shadow exists only on the standalone screen.
   */
  override fun listShadow(): View? =
    if (pager == null) view?.findViewById<View>(R.id.vListShadow) as? View else null

  override fun createScrollListener(): WeakScrollListener<*> = TemplatesScrollListener(this)

  override fun setProgressVisibility(visibility: Int) {
    // The full progress view is used only inside a pager, outside the pages view, with an empty
    // back stack and a live fragment; otherwise the swipe-refresh spinner stands in for it.
    if (!hasRestrictedTemplate() && pager != null && isAlive() && parentFragmentManager.backStackEntryCount == 0)
      super.setProgressVisibility(visibility)
    else if (visibility == View.VISIBLE)
      setRefreshing(true)
    else
      stopRefreshing()
  }

  // Ads

  override fun adRepeatInterval(): Int = if (isFreeAccount() && !isCompanyMember()) 0 else adIntervalInItems()

  /**
   * Free accounts outside a company see the first ad one full interval in, others a quarter
   * interval in, plus one more in custom, add-page or add-page-flow lists. Example: interval 20
   * gives 20 or 5, then 21 or 6.
   */
  override fun firstAdPosition(): Int =
    (if (isFreeAccount() && !isCompanyMember()) adIntervalInItems() else adIntervalInItems() / 4) +
      if (!isCustomOrAddPage() && !isAddPageFlow()) 0 else 1

  fun adIntervalInItems(): Int {
    // Example: the default row interval 10 with MEDIUM's factor 2 gives 20 items on a portrait
    // phone and (2 + 1) * 10 = 30 in landscape or on a tablet.
    val rowInterval = prefs(null).getInt("prefsKeyTemplatesAdRowInterval", 10)
    return (layoutSize.adIntervalFactor + if (!isLandscape() && !isTablet) 0 else 1) * rowInterval
  }

  /**
   * No ads for users who can edit templates or who are view-only.
   */
  override fun isAdSupported(): Boolean = !canEditTemplates() && !isViewOnly()

  /**
   * Local-only lists and a false prefsKeyTemplatesAdsEnabled turn ads off.
   */
  override fun adsEnabled(): Boolean = !localOnly && prefs(null).getBoolean("prefsKeyTemplatesAdsEnabled", true)

  /**
   * -1 marks an item that is not an ad; isAdItem and isAdPosition rely on it.
   */
  override fun getAdIndex(item: RecyclerItem): Int = (item as? OurAdItem)?.index ?: -1

  override val RecyclerItem.ad: Ad? get() = (this as? OurAdItem)?.ad

  override fun createAdItem(index: Int, ad: Ad): RecyclerItem = OurAdItem(index, ad)

  fun isAdItem(item: RecyclerItem): Boolean = getAdIndex(item) != -1

  override fun isAdPosition(position: Int): Boolean = isAdItem(currentItems()[position])

  // Layout

  override fun getItemViewType(position: Int): Int {
    // Types: 1 grid tile, 2 blank placeholder (id 0), 100 ad, 0 template; a placeholder with
    // another id is drawn as a template. Type -1, which the base class uses, maps to the paging
    // progress layout below.
    val item = items[position]
    return when {
      item is GridTemplate -> 1
      item is PlaceholderTemplate -> if (item.id == 0L) 2 else 0
      isAdPosition(position) -> 100
      else -> 0
    }
  }

  override fun getItemLayoutId(viewType: Int): Int = when {
    isAdViewType(viewType) -> layoutSize.ourAdLayoutId
    viewType != -1 -> when (viewType) {
      1 -> R.layout.item_blank_or_grid_templates
      2 -> R.layout.item_blank_template
      else -> R.layout.item_template
    }
    else -> {
      // The base result is discarded; -1 gets the paging progress layout.
      super.getItemLayoutId(viewType)
      R.layout.progress_pagination
    }
  }

  override fun createHolder(viewType: Int, v: View): RecyclerViewHolder<RecyclerItem> = when {
    isAdViewType(viewType) -> OurAdViewHolder(this, v)
    viewType == -1 -> super.createHolder(viewType, v)
    viewType == 1 -> {
      // Labels the cell through templatePicker before wrapping it in a LabelViewHolder; type 2
      // gets its own label below.
      templatePicker.label.startFromBlankOrGrid.set(v)
      LabelViewHolder(v)
    }
    viewType == 2 -> {
      templatePicker.label.startFromBlank.set(v)
      LabelViewHolder(v)
    }
    else -> TemplateViewHolder(v)
  }

  /**
   * Staggered for mixed formats, or for sizes spanning several rows (HAIRLINE, THINNEST, THINNER
   * per getRowSpan) unless a single span is preferred.
   */
  override fun isStaggered(): Boolean =
    hasNoFormat() || layoutSize.getRowSpan(isLandscape(), isTablet) > 1 && !prefersSingleSpan()

  /**
   * Columns come from screenSize.x divided by a cell width chosen per size class, at least 1 (2
   * for COLUMN). Example: MEDIUM on a portrait phone with x = 720 gives 720 / 150 = 4; HAIRLINE
   * and THINNEST stay at 1.
   */
  override fun spanCount(): Int {
    when (layoutSize) {
      LayoutSize.HAIRLINE, LayoutSize.THINNEST -> {}
      // THINNER gets two columns only on a wide screen in landscape, THIN on either; otherwise
      // both fall to 1.
      LayoutSize.THINNER -> if (isLandscape() && isWideScreen) return 2
      LayoutSize.THIN -> if (isLandscape() || isWideScreen) return 2
      LayoutSize.TINY, LayoutSize.SMALL -> return max(1, screenSize.x / if (!isTablet) 150 else 250)
      LayoutSize.MEDIUM -> return max(1, screenSize.x / if (isTablet) 250 else if (isLandscape()) 140 else 150)
      LayoutSize.LARGE -> return max(
        1, screenSize.x / when {
          isTablet && isLandscape() -> 200
          isTablet -> 250
          !isLandscape() -> 150
          else -> 120
        }
      )
      LayoutSize.HUGE -> return max(
        1, screenSize.x / when {
          isTablet && isLandscape() -> 180
          isTablet -> 220
          !isLandscape() -> 150
          else -> 100
        }
      )
      LayoutSize.TALL -> return max(
        1, screenSize.x / when {
          isTablet && isLandscape() -> 150
          isTablet -> 200
          isLandscape() -> 90
          else -> 150
        }
      )
      LayoutSize.COLUMN -> return max(
        2, screenSize.x / when {
          isTablet && isLandscape() -> 120
          isTablet -> 150
          isLandscape() -> 80
          else -> 100
        }
      )
    }
    return 1
  }

  val layoutSize: LayoutSize
    get() {
      // All-formats lists are MEDIUM. Otherwise the ratio is width over height of the format, else
      // of the project's first design, else of the format most common among loaded items.
      if (isAllFormats()) return LayoutSize.MEDIUM

      val format = format
      val project = project
      val aspectRatio: Double = if (format != null)
        format.width.toDouble() / this.format!!.height.toDouble()
      else if (project == null) {
        // Use the format that most of the loaded templates share
        val mostCommon = items.asSequence()
          .mapNotNull(LayoutSizeAspectRatio)
          .groupingBy { it }
          .eachCount()
          .maxByOrNull { it.value } ?: return LayoutSize.HUGE
        // Items are mapped through LayoutSizeAspectRatio and counted; the most frequent key is
        // matched against a format's numericId, and no items or no match gives HUGE.
        val commonFormat = formats.firstOrNull { it.numericId == mostCommon.key }
        (if (commonFormat != null) commonFormat.width.toDouble() / commonFormat.height else null) ?: return LayoutSize.HUGE
      } else
        project.designs.first().width.toDouble() / this.project!!.designs.first().height.toDouble()

      // The first size, widest first, whose minimum is strictly below the ratio. Example:
      // 1080x1920 gives 0.5625, so TALL; a square 1.0 gives LARGE, since MEDIUM needs more than
      // 1.0; a ratio of 0 or less falls back to MEDIUM.
      return LayoutSize.values().firstOrNull { aspectRatio > it.minAspectRatio } ?: LayoutSize.MEDIUM
    }

  fun cellSize(format: ProjectFormat?, size: Size?): Size {
    // Example: x = 730 with 4 columns gives 720 / 4 − 10 = 170 wide; an aspect ratio of 0.5 then
    // gives 340 high. The ratio comes from the size, else the format, else the project, else 1.
    val cellWidth = (screenSize.x - 10).toFloat() / spanCount() - 10
    val aspectRatio = when {
      size != null -> size.width / size.height
      format != null -> format.width / format.height
      project == null -> 1f
      else -> project!!.designs.first().width.toFloat() / project!!.designs.first().height.toFloat()
    }
    val cellHeight = cellWidth / aspectRatio
    logDebug("cellWidth: $cellWidth, cellHeight: $cellHeight")
    return Size(round(cellWidth), round(cellHeight))
  }

  fun View.setRightCellSize(spacing: Int = dp(16), format: ProjectFormat? = this@Templates.format, size: Size? = null) {
    val view = this
    val hasSpecificFormat = format?.key?.let { !it.endsWith("_ALL_FORMATS") } == true
    // Without a specific format, project or size the cell wraps its content; otherwise
    // RightCellSizeCallback sizes it after layout with the given spacing.
    if (!hasSpecificFormat && project == null && size == null)
      view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    else
      onLaidOut(RightCellSizeCallback(view, this@Templates, format, size, spacing))
  }

  // Formats

  fun isAllFormats(): Boolean = format?.key?.endsWith("_ALL_FORMATS") == true

  /**
   * True for no format or an all-formats key; isAllFormats runs the same key test but is false
   * when there is no format.
   */
  fun hasNoFormat(): Boolean = format?.key?.endsWith("_ALL_FORMATS") != false

  /**
   * A custom format (numericId 0), or a premium account allowed function_add_page, and in both
   * cases not an all-formats list.
   */
  open fun isCustomOrAddPage(): Boolean =
    (format?.numericId == 0L || premiumAccount && isRestrictionAllowed("function_add_page", restrictions)) && !isAllFormats()

  /**
   * Premium accounts are never in this flow. For standard accounts in the pages view or without a
   * format, the flow must be ADD_PAGE or EDITOR_ADD_PAGE; then, or with a format outside the pages
   * view, the answer is true unless the list is all-formats.
   */
  open fun isAddPageFlow(): Boolean {
    if (!premiumAccount) {
      if (hasRestrictedTemplate() || format == null) {
        if (pickFlow != PickTemplateFlow.ADD_PAGE && pickFlow != PickTemplateFlow.EDITOR_ADD_PAGE) return false
      }
      if (!isAllFormats()) return true
    }
    return false
  }

  fun hasRestrictedTemplate(): Boolean = restrictedTemplate != null

  /**
   * The fixed format, except in all-formats lists, where a placeholder's formatId is looked up in
   * formats, falling back to the fixed format.
   */
  fun formatFor(item: RecyclerItem): ProjectFormat? {
    var result = if (isAllFormats()) null else format
    if (result == null) {
      val match = (item as? PlaceholderTemplate)?.let { template -> formats.firstOrNull { it.numericId == template.formatId } }
      result = match ?: format
    }
    return result
  }

  /**
   * Looked up by the format's campaignId in the dorderio campaigns when showing all templates with
   * showsDorderioTemplates(), else in the company's; null without a campaignId or a match.
   */
  fun campaign(): Campaign? {
    val campaignId = format?.campaignId ?: return null
    val campaigns = if (showAll && showsDorderioTemplates()) Cache.dorderioCampaigns else Cache.campaigns
    return campaigns.firstOrNull { it.id == campaignId }
  }

  // Image loading

  val imageLoadTag: String?
    get() = "${format?.key ?: ""}${nullIfEmpty(searchQuery)?.let { "${it}_SEARCH" } ?: ""}${if (insidePrintablesCampaign) "PRINTABLE_FORMATS" else ""}"

  /**
   * Visible cells load under imageLoadTag and preloads under the same tag plus _PRELOAD_QUEUE.
   * Example: format key K, query cats and a printables campaign give Kcats_SEARCHPRINTABLE_FORMATS
   * and Kcats_SEARCHPRINTABLE_FORMATS_PRELOAD_QUEUE.
   */
  fun pauseImageLoad(queue: Boolean) {
    var tag = imageLoadTag
    if (tag != null) {
      if (queue) tag = "${tag}_PRELOAD_QUEUE"
      if (queue) logDebug("Pause image load $tag")
      picasso().pauseTag(tag)
    }
  }

  fun resumeImageLoad(queue: Boolean) {
    var tag = imageLoadTag
    if (tag != null) {
      if (queue) tag = "${tag}_PRELOAD_QUEUE"
      if (queue) logDebug("Resume image load $tag")
      picasso().resumeTag(tag)
    }
  }

  /**
   * Visible cells pause only when the list is neither visible nor displayed beside the shown page;
   * preloads run only while visible.
   */
  fun updateImageLoad(visible: Boolean) {
    if (!visible && !isDisplayed()) pauseImageLoad(false) else resumeImageLoad(false)
    if (visible) resumeImageLoad(true) else pauseImageLoad(true)
  }

  fun isDisplayed(): Boolean {
    // Displayed when there is no parent screen, no parent pager, the parent is the page being
    // shown, or the shown page cannot be found. Example: the parent at index 2 while index 5 is
    // shown is more than one step away, so hidden.
    val parent = parentScreen ?: return true
    val parentPager = parent.pager
    if (parentPager == null || parentPager.currentIndex == parent.pagerIndex) return true
    val parentIndex = parent.pagerIndex
    val currentIndex = parentPager.currentIndex
    val current = parentPager.screens[currentIndex] as ScreenFragment? ?: return true
    // Hidden unless this page is right next to the one being shown in the parent pager
    val hidden = if (abs(parentIndex - currentIndex) <= 1 &&
      (parent !is PagerHost || pagerIndex == (if (parentIndex < currentIndex) parent.pageList.lastIndex else 0))
    )
      // A page next to the shown one stays displayed only when it is the parent's edge page facing
      // the shown one, and the shown one is either not a PagerHost or sits on its own edge facing
      // back.
      current is PagerHost && current.currentIndex != (if (parentIndex < currentIndex) 0 else current.pageList.lastIndex)
    else
      true
    return !hidden
  }

  /**
   * Hook for subclasses; null lets callers fall back to the template's own preview URL.
   */
  open fun getPreviewUri(v: View, position: Int, item: RecyclerItem): Uri? = null

  // Selection

  override fun onItemClick(position: Int, v: View) {
    val item = items[position]
    // Taps on ads are ignored; automatable restricted templates in the create flow ask for the
    // automation picker when automation is on.
    if (!isAdItem(item)) {
      logInfo("PickTemplate: Tapped template from flow: $pickFlow")
      selectTemplate(
        v, position, item,
        showAutomationPicker = pickFlow == PickTemplateFlow.CREATE && item is RestrictedItem && item.supportsAutomation && generateDuplicate
      )
    }
  }

  fun selectTemplate(
    v: View?,
    position: Int,
    item: RecyclerItem,
    restrictions: JSONObject? = this.restrictions,
    showAutomationPicker: Boolean = false,
    skipViewer: Boolean = false
  ) {
    // Failures are logged with the view, position and list size and reported, not thrown to the
    // click handler.
    try {
      val format = formatFor(item)

      // Premium accounts first load their permissions for a set or restricted template and
      // broadcast them; selectTemplate then runs again with them, so this branch is skipped on the
      // second pass. A failed load shows an error and stops.
      if (!localOnly && item is RestrictedItem && !hasRestrictedTemplate() && premiumAccount && restrictions == null &&
        (item.isSet || item.isRestricted)
      ) {
        setProgressVisibility(View.VISIBLE)
        FirestarterK<JSONObject>(
          activity,
          "brand/companies/%1\$s/templates/%2\$s/templatepermissions/me".format(companyId(), item.id),
          server = apiServer(),
          onResult = { response: ApiResponse<JSONObject> ->
            setProgressVisibility(View.GONE)
            if (response.result != null) {
              Event("cmdRestrictionsLoaded", item = response.result, id = item.id).send(0L)
              if (showAutomationPicker)
                Event("cmdShowTemplateAutomationPicker", number = position, id = item.id).send(0L)
              else
                selectTemplate(v, position, item, response.result, showAutomationPicker, skipViewer)
            } else
              showLoadError()
          }
        )
        return
      }

      // For a set with add_page allowed, generated lists, non-create flows and locked premium
      // templates open the set's pages; in the create flow the locked case goes to the viewer with
      // the required credit instead.
      if (!localOnly && item is RestrictedItem && !hasRestrictedTemplate() && item.isSet &&
        (!premiumAccount || isRestrictionAllowed("function_add_page", restrictions))
      ) {
        if (screenType == Screen.GENERATED_TEMPLATES || pickFlow != PickTemplateFlow.CREATE ||
          item.isPremium && !isSubscribed() && !Cache.ownedTemplates.contains(item.id) && format?.isFree != true
        ) {
          val currentPage = arguments?.getInt("argEditorCurrentPage") ?: 0
          if (screenType != Screen.GENERATED_TEMPLATES && pickFlow == PickTemplateFlow.CREATE) {
            startActivity(
              activity?.intentFor<ViewerActivity>(
                "argRequiredCredit" to item.requiredCredit(format),
                "argRestrictedTemplate" to item.toJsonString(),
                "argLayoutFormat" to format?.toJsonString(),
                "argShowAll" to showAll,
                "item" to hashCode()
              )
            )
            return
          }
          // A new screen of the same type lists the set's pages, carrying project, format, editor
          // page, index, flow, the set itself and any permissions.
          toolbarActivity()?.let { toolbarActivity ->
            val fragment = screenType.create()
            fragment.withArgs(
              "argProject" to project?.toJsonString(),
              "argLayoutFormat" to format?.toJsonString(),
              "argEditorCurrentPage" to currentPage,
              "index" to indexArg(),
              "argPickTemplateFlowType" to pickFlow,
              "argRestrictedTemplate" to item.toJsonString()
            )
            if (restrictions != null)
              fragment.requireArgs().putString("argRestrictions", restrictions.toString())
            toolbarActivity.replaceScreen(fragment, R.id.container, Transition.OPEN, true, true)
          }
          return
        }
      }

      // A standard account picking a locked premium placeholder reloads owned templates and credit
      // side by side; the Ref flags let whichever finishes last continue in onSelectionChecked.
      // Credit counts as loaded at once when it cannot be bought.
      if (!localOnly && !premiumAccount && item is PlaceholderTemplate && canEditTemplates() && item.isPremium && !isSubscribed() &&
        !Cache.ownedTemplates.contains(item.id) && format?.isFree != true
      ) {
        setProgressVisibility(View.VISIBLE)
        val creditLoaded = Ref.BooleanRef().apply { element = !canBuyCredit() }
        val ownedLoaded = Ref.BooleanRef()
        val failed = Ref.BooleanRef()
        val ownedChanged = Ref.BooleanRef()

        val ownedTemplatesLoaded = SelectLoadedCallback(
          position, v, this, format, item, failed, ownedChanged, ownedLoaded, creditLoaded, restrictions, showAutomationPicker
        )
        activity?.refreshOwnedTemplates { changed ->
          ownedTemplatesLoaded(changed != null, changed == true || ownedChanged.element)
        }
        if (!creditLoaded.element) {
          val creditChecked = SelectCreditLoadedCallback(
            position, v, this, format, item, failed, creditLoaded, ownedLoaded, ownedChanged, restrictions, showAutomationPicker
          )
          activity?.refreshCredit { success -> creditChecked(if (success) availableCredit() else null) }
        }
        return
      }

      // An empty grid tile opens the grid templates screen with the same project, format, page,
      // index and flow.
      if (!localOnly && item is GridTemplate && item.json.length() == 0) {
        toolbarActivity()?.let { toolbarActivity ->
          val fragment = Screen.GRID_TEMPLATES.create()
          fragment.withArgs(
            "argProject" to project?.toJsonString(),
            "argLayoutFormat" to format?.toJsonString(),
            "argEditorCurrentPage" to (arguments?.getInt("argEditorCurrentPage") ?: 0),
            "index" to indexArg(),
            "argPickTemplateFlowType" to pickFlow
          )
          toolbarActivity.replaceScreen(fragment, R.id.container, Transition.OPEN, true, true)
        }
      } else {
        // Local-only formats go to an installed Dorderio app by deep link, with Pro preferred.
        // Without either app the flow continues here.
        if (localOnly && (format != null || item is PlaceholderTemplate)) {
          if (App.DORDERIO.isInstalled(this) || App.DORDERIO_PRO.isInstalled(this)) {
            // Example: format id F in campaign C opens webUrl + create/campaign/C/format/F; with
            // no format a placeholder opens create/format/ plus its formatId.
            val uri = (webUrl() + "create/" + if (format != null) "campaign/${format.campaignId}/format/${format.id}"
            else "format/${(item as PlaceholderTemplate).formatId}").toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage((if (App.DORDERIO_PRO.isInstalled(this)) App.DORDERIO_PRO else App.DORDERIO).packageName)
            startActivity(intent)
            return
          }
        }

        // Users who edit templates load the pick, charging its required credit for a locked
        // premium placeholder and 0 otherwise; others open it in the viewer, restricted templates
        // and plain placeholders under different extras.
        if (!localOnly && canEditTemplates()) {
          if (showAutomationPicker)
            Event("cmdShowTemplateAutomationPicker", number = position, id = (item as RestrictedItem).id).send(0L)
          else
            load(
              position, item, v, format, restrictions,
              if (item is PlaceholderTemplate && canEditTemplates() && item.isPremium && !isSubscribed() &&
                !Cache.ownedTemplates.contains(item.id) && format?.isFree != true
              ) item.requiredCredit(format) else 0,
              skipViewer = skipViewer
            )
        } else
          startActivity(
            activity?.intentFor<ViewerActivity>(
              "argRestrictedTemplate" to (item as? RestrictedItem)?.toJsonString(),
              "argTemplate" to if (item is RestrictedItem) null else item.toJsonString(),
              "argLayoutFormat" to format?.toJsonString(),
              "argShowAll" to showAll,
              "item" to hashCode()
            )
          )
      }
    } catch (t: Throwable) {
      logError(Exception("view: $view, position: $position, items.size: ${items.size}", t))
      activity?.reportError(error = t)
    }
  }

  /**
   * Turns a picked item into editor parameters and dispatches them by flow; requiredCredit
   * defaults to the placeholder's credit, or 1 for other items.
   */
  fun load(
    position: Int,
    item: RecyclerItem,
    v: View? = null,
    format: ProjectFormat? = formatFor(item),
    restrictions: JSONObject? = this.restrictions,
    requiredCredit: Int = (item as? PlaceholderTemplate)?.requiredCredit(format) ?: 1,
    previewUrl: String? = null,
    page: Int? = null,
    skipViewer: Boolean = false
  ) {
    try {
      // Grid tiles and the placeholder with id 0 start from a blank design.
      val isBlank = item is GridTemplate || item is PlaceholderTemplate && item.id == 0L

      fun joSize(): JSONObject =
        JSONObject().put("width", format?.width).put("height", format?.height).put("unit", format?.unit)

      // The format id comes from the format, else the placeholder's formatId, else 0 for a custom
      // size.
      val formatId = format?.numericId ?: (item as? PlaceholderTemplate)?.formatId ?: 0L
      var templateId: Long? = null
      var pageNumber: Int? = null
      val createParams = JSONObject()

      val params: JSONObject? = when (item) {
        is RestrictedItem -> {
          templateId = item.id
          // In the pages view the page is the item's one-based rank among restricted items: items
          // [R, ad, R] at position 2 give 2 − 1 + 1 = 2. Elsewhere it is the given page, or 1.
          val index = if (hasRestrictedTemplate())
            position - items.subList(0, position).count { it !is RestrictedItem } + 1
          else page ?: 1
          pageNumber = index
          JSONObject().put("restricted", JSONObject().put("page", index).put("id", item.key))
        }
        is PlaceholderTemplate -> if (!isBlank)
          JSONObject().put("size", joSize()).put("designed", JSONObject().put("id", item.id))
        else {
          if (premiumAccount) templateId = restrictedTemplate?.id
          null
        }
        is GridTemplate -> JSONObject()
          .put("grid", JSONObject().put("number_of_photos", item.json.length()).put("index_in_set", item.indexInSet))
          .apply {
            put("size", joSize())
            if (formatId != 0L) put("format", formatId)
          }
        else -> null
      }

      // Without a template id the design is created from the format id, or from the custom size
      // when that id is 0.
      if (templateId == null) {
        if (formatId != 0L) createParams.put("format", formatId)
        else createParams.put("custom_format", joSize())
      }

      val toolbarActivity = toolbarActivity()
      // Nothing happens while the toolbar progress is VISIBLE (0), so a tap during a running load
      // starts no second one.
      if (!(toolbarActivity != null && toolbarActivity.progressVisibility == 0)) {
        when (pickFlow) {
          PickTemplateFlow.CHANGE_TEMPLATE, PickTemplateFlow.EDITOR_CHANGE_TEMPLATE -> {
            // argEditorCurrentPage is one-based and indexArg zero-based; in the editor change flow
            // with another page open, the editor first moves to the design and sets the template
            // after the page changes.
            val currentPage = requireArgs().getInt("argEditorCurrentPage") - 1
            val index = indexArg()
            val moveToPageJs = "AppBridge.editor.call('page', 'move_to', {'design_id': ${project!!.designs[index].id}} )"
            val setTemplateJs = "AppBridge.design.set('template', $params)"
            val intent = activity?.intentFor<DesignEditorActivity>(
              "argProject" to project!!.toJsonString(),
              "argEditorCurrentPage" to index + 1,
              "argOnEditorLoadedJsStringToRun" to
                if (pickFlow != PickTemplateFlow.EDITOR_CHANGE_TEMPLATE || currentPage == index) setTemplateJs else moveToPageJs
            )?.apply {
              if (pickFlow == PickTemplateFlow.EDITOR_CHANGE_TEMPLATE && currentPage != index)
                putExtra("argOnPageChangedJsStringToRun", setTemplateJs)
              addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            // Request code 9100 lets onActivityResult close this picker when the editor returns
            // OK; the editor-side flow closes it right away.
            startActivityForResult(intent, 9100)
            if (pickFlow == PickTemplateFlow.EDITOR_CHANGE_TEMPLATE) {
              activity?.setResult(Activity.RESULT_OK)
              activity?.finish()
            }
          }
          PickTemplateFlow.ADD_PAGE, PickTemplateFlow.EDITOR_ADD_PAGE ->
            loadEditorForProjectAndSetFormatAndParams(
              position, item, v, format, true, project, previewUrl, isBlank, params, null, null,
              Folder.currentId(), page != null, skipViewer
            )
          // Creates the design on the server; LoadEditorCallback then opens the editor with the
          // page and the template params, or just the template id when only permissions are known.
          PickTemplateFlow.CREATE ->
            createProjectFromTemplate(
              position, templateId, formatId, (item as? PlaceholderTemplate)?.isPremium == true, requiredCredit, createParams,
              LoadEditorCallback(
                this, restrictions, Ref.ObjectRef<Int?>().apply { element = pageNumber ?: page }, position, item, v, format,
                previewUrl, isBlank, Ref.ObjectRef<Long?>().apply { element = templateId },
                params ?: restrictions?.let { JSONObject().put("template", templateId) }, page, skipViewer
              )
            )
          else -> {}
        }
      }
    } catch (t: Throwable) {
      logError(Exception("Template $item", t))
      setProgressVisibility(View.GONE)
      activity?.reportError(error = t)
    }
  }

  fun createProjectFromTemplate(
    position: Int,
    templateId: Long?,
    formatId: Long,
    isPremium: Boolean,
    requiredCredit: Int,
    params: JSONObject,
    callback: (Project?, String, Long) -> Unit
  ) {
    setProgressVisibility(View.VISIBLE)
    // Passed to the response handler together with the request details.
    val wasSubscribed = isSubscribed()
    val folderId = Folder.currentId()

    // A template id takes precedence over the format id; a custom size arrives from load as
    // custom_format.
    if (templateId != null)
      params.put("template", templateId)
    else if (formatId != 0L)
      params.put("format", formatId)

    // Folder id 0 is left out of the request.
    if (folderId != 0L)
      params.put("folder", folderId)

    if (screenType == Screen.GENERATED_TEMPLATES)
      params.put("replace_placeholders", true)

    if (isWattpad()) {
      val wattpadParams = prefString(userPrefs(), "prefsKeyWattpadParams")
      // contains and replace ignore case, and the replace rewrites any casing to storyId= so the
      // case-sensitive substringAfter finds it. Example: a=1&StoryID=42&b=2 gives
      // external_reference 42.
      if (wattpadParams.contains("storyId=", true)) {
        val normalized = wattpadParams.replace("storyId=", "storyId=", true)
        params.put("external_reference", normalized.substringAfter("storyId=").substringBefore('&'))
      }
    }

    FirestarterK<JSONObject>(
      activity,
      "brand/companies/%s/designs".format(userCompanyId()),
      params.toJsonRequestBody(),
      apiServer(),
      onResult = CreateProjectResponseHandler(
        isPremium, requiredCredit, templateId, this, position, folderId, callback, wasSubscribed, params, formatId
      )
    )
  }

  fun loadEditorForProjectAndSetFormatAndParams(
    position: Int,
    item: RecyclerItem,
    v: View?,
    format: ProjectFormat?,
    addPage: Boolean,
    project: Project?,
    previewUrl: String?,
    isBlank: Boolean,
    params: JSONObject?,
    projectId: String?,
    page: Int?,
    folderId: Long,
    hasPageNumber: Boolean,
    skipViewer: Boolean
  ) {
    logInfo("PickTemplate: loadEditorForProjectAndSetFormatAndParams: pid:${project?.id}, params: $params")
    logInfo("flow: $pickFlow, project: ${project?.id}, format: ${format?.key}, params: $params")

    // Empty when indexArg is negative; otherwise index 2 gives 'page_number': 3, ahead of the
    // size.
    val pageNumberJs = if (indexArg() < 0) "" else "'page_number': ${indexArg() + 1}, "
    val jsString: String?
    val urlString: String?

    if (hasRestrictedTemplate() && (isBlank || addPage)) {
      // Pages view with a blank or added page: adds a design sized from the format, else the
      // project's first design, else 1024 by 1024 px; a template is set once the design exists.
      val size = "{ $pageNumberJs'size': {'width': " +
        (format?.width ?: project?.designs?.firstOrNull()?.width ?: 1024) + ", 'height': " +
        (format?.height ?: project?.designs?.firstOrNull()?.height ?: 1024) + ", 'unit': '" +
        (format?.unit ?: project?.designs?.firstOrNull()?.unit ?: "px") + "'} }"
      jsString = if (isBlank) "AppBridge.project.call('design', 'add', $size);"
      else "AppBridge.project.call('design', 'add', $size).then(function() { AppBridge.design.set('template', $params); });"
      urlString = null
    } else if (!premiumAccount && projectId == null && format != null) {
      // Standard account with a format and no project id: the editor opens a new design of that
      // size, or the project when adding a page; without params and not adding there is no script.
      val webUrl = webUrl()
      if (params == null && !addPage)
        jsString = null
      else {
        val size = "{ $pageNumberJs'size' : {'width': ${format.width}, 'height': ${format.height}, 'unit': '${format.unit}'} }"
        // An added page whose format is not in Cache.formats with the same id and size gets
        // keep_stage_size in its params.
        jsString = if (addPage && params != null) {
          // Formats that are not known need the stage to keep the design size
          if (Cache.formats.firstOrNull {
              it.id == format.id && it.height == format.height && it.width == format.width && it.unit == format.unit
            } == null
          ) params.put("keep_stage_size", true)
          "AppBridge.project.call('design', 'add', $size).then(function() { AppBridge.design.set('template', $params); });"
        } else if (addPage)
          "AppBridge.project.call('design', 'add', $size);"
        else
          "AppBridge.design.set('template', $params);"
        // The editor cache clear is sent whenever this branch builds a script.
        Event("cmdEditorClearCache").send(0L)
        logDebug("jsString: $jsString")
      }
      if (!addPage)
        urlString = "${webUrl}editor/create?d=dorderio&clean=true&width=${format.width}&height=${format.height}&unit=${format.unit}"
      else {
        if (project == null) {
          // Adding a page here needs a project; without one the user sees a toast and nothing
          // opens.
          logError(Exception("No project in loadEditorForProjectAndSetFormatAndParams add flow"))
          toast(R.string.we_could_not_process_your_request_at_this_time)
          return
        }
        urlString = "${webUrl}editor/?id=${project.id}&clean=true"
      }
    } else if (page != null) {
      // Otherwise a page number just moves the open editor to that page.
      jsString = "AppBridge.editor.call('page', 'move_to', {'page_number' : $page} );"
      urlString = null
    } else if (params != null) {
      // Restricted templates get no script for standard accounts, or outside the pages view when
      // the template does not have exactly one page.
      if (item is RestrictedItem && (!premiumAccount || !hasRestrictedTemplate() && (item.pages?.size ?: 0) != 1))
        jsString = null
      else
        jsString = "AppBridge.design.set('template', $params);"
      urlString = null
    } else {
      jsString = null
      urlString = null
    }

    val restricted = item as? RestrictedItem
    val previewUri = if (previewUrl == null && v != null) getPreviewUri(v, position, item) else null
    // Preview: the passed URL, else the subclass preview, else the picked page of a restricted
    // template, else the placeholder's own preview.
    val preview = previewUrl ?: when {
      previewUri != null -> previewUri.toString()
      (hasPageNumber && page != null || hasRestrictedTemplate()) && restricted != null -> {
        val pages = restricted.pages!!
        // page is one-based here; without it the position maps to a zero-based page as in load.
        val pageIndex = if (page != null) page - 1
        else position - items.subList(0, position).count { it !is RestrictedItem }
        pages[pageIndex].previewUrl(restricted, format, project)
      }
      else -> (item as? PlaceholderTemplate)?.previewUrl(format, project, false)
    }

    // Only a blank placeholder start with a format passes its size for the preview.
    val blankSize = if (item is PlaceholderTemplate && isBlank && format != null) Size(format.width, format.height) else null

    // Nothing opens when the fragment is not visible or shouldNotOpenEditor says so.
    if (isVisibleInActivity() && !shouldNotOpenEditor(activity)) {
      // Template and format go along only for a fresh create from a restricted item outside
      // generated lists and without a page number.
      val restrictedJson = if (!hasPageNumber && screenType != Screen.GENERATED_TEMPLATES &&
        pickFlow == PickTemplateFlow.CREATE && restricted != null
      ) restricted.toJsonString() else null
      val intent = activity?.intentFor<DesignEditorActivity>(
        "argProjectId" to (projectId ?: project?.id),
        "argProject" to project?.toJsonString(),
        "argRestrictedTemplate" to restrictedJson,
        "argLayoutFormat" to if (!hasPageNumber && restricted != null && screenType != Screen.GENERATED_TEMPLATES &&
          pickFlow == PickTemplateFlow.CREATE && format != null
        ) format.toJsonString() else null,
        "argShowAll" to showAll,
        "argFolderId" to folderId,
        "argUrlString" to urlString,
        "argPreviewUrl" to preview,
        "argPreviewBlankSize" to blankSize?.toJsonString(),
        "argTransitionName" to "${cacheKey()}_$position",
        "argOnEditorLoadedJsStringToRun" to jsString,
        "argCreatedFromTemplate" to !skipViewer,
        "argEditorCurrentPage" to (page ?: 1),
        "argKeepPageOrderOpen" to (!premiumAccount && blankSize != null && pickFlow == PickTemplateFlow.EDITOR_ADD_PAGE),
        "argReopenAppOnFinish" to (projectId != null)
      )

      // Outside the editor flows the running editor is told to close first, and unless the viewer
      // is skipped the result returns on 9100; editor flows bring the running editor forward and
      // close this picker with OK.
      if (pickFlow != PickTemplateFlow.EDITOR_ADD_PAGE && pickFlow != PickTemplateFlow.EDITOR_CHANGE_TEMPLATE) {
        Event("cmdDestroyEditor").send(0L)
        if (skipViewer)
          startActivity(intent, null)
        else
          startActivityForResult(intent, 9100, null)
      } else {
        startActivity(intent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
      }
    }
  }

  /**
   * Shared binding for template cells; subclasses supply loadPreview. The preview is sized once at
   * creation and again on each bind in mixed-format lists.
   */
  abstract inner class BaseTemplateViewHolder(val preview: View, v: View) : ViewHolder(v, 0) {
    val tvFree: TextView = v.findViewById(R.id.tvFree)
    val tvLocked: TextView = v.findViewById(R.id.tvLocked)
    val tvName: TextView = v.findViewById(R.id.tvName)
    val tvSet: View = v.findViewById(R.id.tvSet)
    val ivAutoCreate: View = v.findViewById(R.id.ivAutoCreate)

    init {
      preview.setRightCellSize()
    }

    abstract fun loadPreview(position: Int, item: PlaceholderTemplate, restricted: RestrictedItem?, format: ProjectFormat?)

    override fun bind(position: Int, item: RecyclerItem) {
      val format = formatFor(item)
      // Template view types must hold PlaceholderTemplate items; the cast throws otherwise.
      val template = item as PlaceholderTemplate
      preview.transitionName = "${cacheKey()}_$position"
      val restricted = item as? RestrictedItem
      // Unlocked means subscribed, a free format, or an owned template.
      val unlocked = isSubscribed() || format?.isFree == true || Cache.ownedTemplates.contains(template.id)

      if (hasNoFormat())
        preview.setRightCellSize(format = format, size = item.previewSize)

      loadPreview(position, template, restricted, format)

      if (premiumAccount) {
        tvName.text = template.name
        tvName.visibility = if (template.name?.isNotEmpty() == true && !hasRestrictedTemplate() && restricted != null)
          View.VISIBLE else View.GONE
      }
      // For standard accounts, Free marks free templates not yet unlocked unless hidden; Locked
      // marks premium templates without Pro that are not unlocked, or that are automatable while
      // automation is on.
      tvFree.visibility = if (!template.isPremium && !premiumAccount && !unlocked && !hideFreeLabels()) View.VISIBLE else View.GONE
      tvLocked.visibility = if (template.isPremium && !premiumAccount && !isPro() &&
        (!unlocked || restricted?.supportsAutomation == true && generateDuplicate)
      ) View.VISIBLE else View.GONE
      // The set badge shows outside the pages view.
      tvSet.visibility = if (!hasRestrictedTemplate() && restricted?.isSet == true) View.VISIBLE else View.GONE
      // Outside the create flow or without automation the icon keeps whatever visibility it had.
      if (pickFlow == PickTemplateFlow.CREATE && generateDuplicate)
        ivAutoCreate.visibility = if (restricted?.supportsAutomation == true) View.VISIBLE else View.GONE
    }
  }

  inner class TemplateViewHolder private constructor(v: View, val ivTemplate: ImageView) :
    BaseTemplateViewHolder(ivTemplate, v) {

    constructor(v: View) : this(v, v.findViewById(R.id.ivTemplate))

    override fun loadPreview(position: Int, item: PlaceholderTemplate, restricted: RestrictedItem?, format: ProjectFormat?) {
      whenBound(position) {
        // First page of a restricted template, else the placeholder's preview; the tag lets pause,
        // resume and cancel reach this request.
        val url = restricted?.pages?.firstOrNull()?.previewUrl(restricted, format, project)
          ?: item.previewUrl(format, project, false)
        val request = picasso().load(url)
        imageLoadTag?.let { request.tag(it) }
        request.into(ivTemplate)
      }
    }
  }

  inner class LabelViewHolder(v: View) : ViewHolder(v, 0) {
    val tvLabel: View = v.findViewById(R.id.tvLabel)
    val tvSize: TextView? = v.findViewById<View>(R.id.tvSize) as? TextView

    init {
      // In a non-staggered grid with several columns the label fills the row height; otherwise it
      // is sized like a cell, with 16dp spacing for custom or add-page lists and 24dp otherwise.
      if (!isStaggered() && spanCount() != 1)
        tvLabel.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      else if (isCustomOrAddPage())
        tvLabel.setRightCellSize()
      else
        tvLabel.setRightCellSize(dp(24))
    }

    override fun bind(position: Int, item: RecyclerItem) {
      tvLabel.transitionName = "${cacheKey()}_$position"
      // Shows the item's format size label when the cell has a size view.
      tvSize?.text = formatFor(item)?.sizeLabel
    }
  }

  class OurAdViewHolder(recycler: Templates, v: View) : OurAdList.AdViewHolder<RecyclerItem>(recycler, v) {
    init {
      recycler.onLaidOut {
        val templates = this@OurAdViewHolder.owner as? Templates
        if (templates != null) {
          val params = v.layoutParams as ViewGroup.MarginLayoutParams
          val rowSpan = templates.layoutSize.getRowSpan(templates.isLandscape(), templates.isTablet)
          // Height is one fitted cell; spanning sizes take (margins + cell) times the rows.
          // Example: cell 300, margins 5 and 5, rowSpan 2 give 620. A single-column list keeps at
          // least the ad view's height.
          params.height = templates.fitCellSize(
            templates.cellSize(null, null), this, spacing = dp(10), offset = paddingTop - height
          ).height.toInt()
          val cellHeight = params.height
          if (rowSpan > 1)
            params.height = (params.topMargin + params.bottomMargin + cellHeight) * rowSpan
          if (params.height < adView.layoutParams.height && recycler.spanCount() == 1)
            params.height = adView.layoutParams.height
          v.requestLayout()
        }
      }
    }
  }

  /**
   * Picasso target for a preloaded preview; with no key the URL is the queue key.
   */
  open inner class PreloadTarget(val template: RecyclerItem, val url: String, val key: String?) : Target {

    override fun onBitmapFailed(errorDrawable: Drawable?) {
      preloadQueue.remove(key ?: url)
      logVerbose("Fail image load ${imageLoadTag}_PRELOAD_QUEUE")
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
      preloadQueue.remove(key ?: url)
      logVerbose("Success image load ${imageLoadTag}_PRELOAD_QUEUE")
      if (key != null)
        // A keyed preload is stored with cacheImageUrl under that key.
        cacheImageUrl(activity, url, key)
      // Without a fixed format the bitmap's size becomes the item's previewSize, which bind uses
      // to size cells in mixed-format lists.
      if (format == null && bitmap != null)
        template.previewSize = Size(bitmap.width, bitmap.height)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
  }

  class TemplatesScrollListener(recycler: Templates) : WeakScrollListener<Templates>(recycler) {
    val isGridTemplates = recycler.screenType == Screen.GRID_TEMPLATES

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      val templates = owner ?: return
      // On a slow connection dragging pauses both loads and settling leaves them as they are. Idle
      // or on a fast connection, visible cells resume when displayed; preloads resume when shown
      // and idle, and pause while dragging.
      if (newState != RecyclerView.SCROLL_STATE_IDLE && !hasFastConnection(templates.activity)) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          templates.pauseImageLoad(false)
          templates.pauseImageLoad(true)
        }
      } else {
        if (templates.isDisplayed())
          templates.resumeImageLoad(false)
        if (templates.isShownToUser && newState == RecyclerView.SCROLL_STATE_IDLE)
          templates.resumeImageLoad(true)
        else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
          templates.pauseImageLoad(true)
      }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Bottom reached means no further scrolling down but some up; with more pages to come it is
      // logged with the format (custom or its key) or else the query.
      if (!recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
        val templates = owner
        if (templates != null && !templates.noMorePages()) {
          val format = owner?.format?.let { if (it.isCustom) "custom" else it.key }
          val eventName = (if (isGridTemplates) "Grid t" else "T") + "emplates bottom reached"
          val param = if (format != null) "format" to format
          else "query" to ((owner ?: return).searchQuery ?: return)
          Analytics.logEvent(eventName, mapOf(param))
        }
      }
    }
  }

  /**
   * Size classes by width over height, widest first; layoutSize takes the first whose
   * minAspectRatio is exceeded, adIntervalFactor scales ad spacing and ourAdLayoutId is the ad
   * cell layout.
   */
  enum class LayoutSize(
    val minAspectRatio: Double,
    val adIntervalFactor: Int,
    @LayoutRes val ourAdLayoutId: Int,
    private val rowSpanPortrait: Int = 1,
    private val rowSpanPhoneLandscape: Int = 1,
    private val rowSpanTabletLandscape: Int = 1
  ) {
    HAIRLINE(30.0, 6, R.layout.item_our_ad_template_thin, 6, 4, 4),
    THINNEST(15.0, 5, R.layout.item_our_ad_template_thin, 3, 2, 3),
    THINNER(9.0, 4, R.layout.item_our_ad_template_thin, 2, 1, 2),
    THIN(4.0, 3, R.layout.item_our_ad_template_thin),
    TINY(2.5, 4, R.layout.item_our_ad_template_thin),
    SMALL(1.5, 3, R.layout.item_our_ad_template),
    MEDIUM(1.0, 2, R.layout.item_our_ad_template),
    LARGE(0.75, 2, R.layout.item_our_ad_template),
    HUGE(0.6, 2, R.layout.item_our_ad_template),
    TALL(0.4999, 2, R.layout.item_our_ad_template),
    COLUMN(0.0, 2, R.layout.item_our_ad_template);

    fun getRowSpan(landscape: Boolean, tablet: Boolean): Int = when {
      // Sizes narrower than THINNER span one row. Example: THINNEST spans 3 rows in portrait, 2 on
      // a landscape phone and 3 on a landscape tablet.
      minAspectRatio < THINNER.minAspectRatio -> 1
      !landscape -> rowSpanPortrait
      !tablet -> rowSpanPhoneLandscape
      else -> rowSpanTabletLandscape
    }
  }

  companion object {
    /**
     * Goes on with a picked premium template once both the owned templates and the credit are
     * loaded (SelectLoadedCallback, SelectCreditLoadedCallback call this after each check).
     */
    fun onSelectionChecked(
      position: Int,
      v: View?,
      templates: Templates,
      format: ProjectFormat?,
      item: RecyclerItem,
      creditLoadedRef: Ref.BooleanRef,
      ownedLoadedRef: Ref.BooleanRef,
      failedRef: Ref.BooleanRef,
      ownedChangedRef: Ref.BooleanRef,
      restrictions: JSONObject?,
      showAutomationPicker: Boolean
    ) = templates.run {
      // Both loaders call in, so the flags are read afresh here and the outcome runs only once
      // both are loaded.
      val creditLoaded = creditLoadedRef.element
      val ownedLoaded = ownedLoadedRef.element
      val failed = failedRef.element
      val ownedChanged = ownedChangedRef.element
      val template = item as PlaceholderTemplate
      if (creditLoaded && ownedLoaded)
        setProgressVisibility(View.GONE)

      if (creditLoaded && ownedLoaded && isAlive()) {
        // After both loads: a failure shows a toast; a template now owned is selected again; a
        // restricted template in the create flow opens the viewer; too little credit logs and
        // opens the paywall; otherwise credit can be bought or the paywall opens.
        if (failed)
          toast(R.string.we_could_not_process_your_request_at_this_time)
        else if (Cache.ownedTemplates.contains(template.id))
          selectTemplate(v, position, item, restrictions, showAutomationPicker)
        else if (screenType != Screen.GENERATED_TEMPLATES && pickFlow == PickTemplateFlow.CREATE && item is RestrictedItem)
          startActivity(
            activity?.intentFor<ViewerActivity>(
              "argRequiredCredit" to template.requiredCredit(format),
              "argRestrictedTemplate" to item.toJsonString(),
              "argLayoutFormat" to format?.toJsonString(),
              "argShowAll" to showAll,
              "item" to hashCode()
            )
          )
        else if (availableCredit() < template.requiredCredit(format)) {
          Analytics.logEvent(
            "Insufficient credits for template",
            mapOf(
              "format" to (format?.key ?: template.formatId.toString()),
              "template" to ((item as? RestrictedItem)?.key ?: template.name ?: template.id.toString())
            )
          )
          activity.openPaywall("Pick premium template")
        } else if (canBuyCredit()) {
          val previewUri = if (v != null) getPreviewUri(v, position, item) else null
          val intent = activity?.intentFor<AvailableCreditActivity>(
            "argRequiredCredit" to template.requiredCredit(format),
            "argTemplate" to item.toJsonString(),
            "argLayoutFormat" to format?.toJsonString(),
            "item" to hashCode()
          )?.apply {
            if (hasRestrictedTemplate())
              // Pages view: the zero-based page of the position, counted among restricted items.
              putExtra("index", position - items.subList(0, position).count { it !is RestrictedItem })
            if (previewUri != null)
              putExtra("argPreviewUrl", previewUri.toString())
          }
          startActivity(intent)
        } else
          activity.openPaywall("Pick premium template")
      }

      // A changed owned list is broadcast once both loads finish, which makes lists redraw through
      // cmdNotifyOwnedTemplatesChanged.
      if (creditLoaded && ownedLoaded && ownedChanged)
        Event("cmdNotifyOwnedTemplatesChanged").send(0L)
    }
  }

  /** The id of a template to open as soon as a refresh has loaded it; null when none waits. */
  var folderId: Long? = null

  /** The id of the template last opened that way. */
  var campaignId: Long? = null

  /** Shows the list anew from what is cached, with the template as last loaded. */
  fun refreshAdapter() = setItems(cachedItems())

  /** Set once a request that failed offline is sent again: a second failure is then only told. */
  var awaitingResult = false

  /** Redraws the template at [position], as after it was bought. */
  fun updateTemplate(position: Int) = notifyItemChanged(position)
}
