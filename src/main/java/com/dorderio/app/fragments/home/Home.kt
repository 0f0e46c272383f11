/*
 * Shows the home screen as a vertical list of sections built from the cached campaigns and the
 * user's rights, and routes taps, search submits and bus events to other screens, dialogs and
 * activities. buildSections chooses the rows and their order, getItemViewType and getItemLayout
 * map each row to a layout, and createViewHolder maps it to a holder. Holders wire their taps
 * once, in init, and most taps post an Event that onEventMainThread handles on the main thread.
 * Network refresh refills Cache through fetchTemplates, then reloadItems rebuilds the rows. One
 * back-stack listener is added in onCreate and removed in onDestroy, and the view-lookup cache is
 * cleared in onDestroyView.
 */
package com.dorderio.app.fragments.home

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.BottomTab
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.fragments.create.SearchableTemplates
import com.dorderio.app.fragments.startActivity
import com.dorderio.app.fragments.template.TemplateSection
import com.dorderio.app.fragments.startActivityForResult
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.HomeSection
import com.dorderio.app.model.HomeSectionType
import com.dorderio.app.model.TemplateCollection
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.Flavor
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.canConvertFiles
import com.dorderio.app.utilities.canEditPdf
import com.dorderio.app.utilities.canEditVideo
import com.dorderio.app.utilities.canInviteMembers
import com.dorderio.app.utilities.canRemoveBackground
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.detach
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.fetchTemplates
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.hasShutterstock
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.isOffline
import com.dorderio.app.utilities.isPdfEditorApp
import com.dorderio.app.utilities.isRestrictedFlavor
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.app.utilities.isVideoApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.permissions
import com.dorderio.app.utilities.release
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.showsAllFormats
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.unselectedFormats
import com.dorderio.app.utilities.userId
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.delayed
import com.dorderio.core.base.displaySize
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.putPref
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.resDimen
import com.dorderio.core.base.resFormat
import com.dorderio.core.base.resPlural
import com.dorderio.core.base.resString
import com.dorderio.core.base.setOnApplyNavigationBarInset
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.inflate
import com.dorderio.core.util.isDisplayed
import com.dorderio.core.util.lowercaseKey
import com.dorderio.core.util.requireArgs
import com.dorderio.core.util.setCallerId
import com.dorderio.core.util.setDialogTitle
import com.dorderio.core.util.setMimeType
import com.dorderio.core.util.setRequestCode
import com.dorderio.core.util.showOrApply
import com.dorderio.core.view.Suggestions
import com.dorderio.dynamic.VideoEditorActivity
import de.greenrobot.event.EventBus
import intents.IntentBuilder
import java.lang.ref.WeakReference
import kotlin.math.min

class Home : RecyclerScreenFragment<HomeSection>(), SearchableTemplates {

    /**
     * One pool shared by every template carousel row, so item views scrolled out of one carousel
     * can be reused by another carousel of the same kind.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * Maps a view id to the view found for it in the current layout. It must be emptied when the
     * view is destroyed, or lookups would return views from a layout that is gone.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override var searchExpanded = false
    override var searchQuery = ""
    override var searchQueryText = ""

    override fun getFragment(): ScreenFragment = this

    override val screen = Screen.HOME

    override val showsToolbar: Boolean
        get() = true

    override val isSearchEnabled: Boolean
        get() = true

    /**
     * The empty state depends only on the campaigns cache, so a list holding only the fixed
     * sections still counts as empty until campaigns arrive.
     */
    override val isCacheEmpty
        get() = Cache.campaigns.isEmpty()

    override val isEmptyState: Boolean
        get() = isCacheEmpty

    /**
     * Builds the suggestions shown above the search results, each quoting the query, then adds the
     * matches from the cached campaigns. The keys SEARCH_MY_PROJECTS and SEARCH_ALL_IMAGES are the
     * ones onSearchSubmit switches on.
     */
    override fun buildSearchItems(query: String): List<Any?> {
        val recommendedSearchItems = mutableListOf<Any>().apply {
            add(
                Suggestions.Suggestion(
                    "SEARCH_MY_PROJECTS",
                    resFormat(
                        if (BottomTab.PDFS.availability()) R.string.search_s_in_my_pdfs else R.string.search_s_in_my_projects,
                        "'$query'"
                    )
                )
            )

            // The image search suggestion appears only for users with image rights, so
            // onSearchSubmit only gets SEARCH_ALL_IMAGES when this check held.
            if (permissions().canUseImages())
                add(Suggestions.Suggestion("SEARCH_ALL_IMAGES", resFormat(R.string.search_s_in_all_images, "'$query'")))

        }
        // The suggestions go before the campaign matches from Cache.campaigns.
        return buildSearchResults(query, Cache.campaigns, recommendedSearchItems, true)
    }

    /**
     * Builds the row list in a fixed order: collections, get started, then one row per campaign,
     * with automated and tools rows placed among them and apps last. With 5 campaigns the list is
     * 7 rows before the extras, automated goes at 7/3+1 = 3, tools at min((8/3+1)*2, 8) = 6, and
     * apps ends it as row 10.
     */
    override fun buildSections(): List<HomeSection> {
        // The sections that the user unticked in the format order are left out
        val templateGroups = formatSections().filter { it.id !in unselectedFormats }.toMutableList()

        // Show this group second so it is visible straight away
        val customGroup = templateGroups.lastOrNull()
        // Only a custom group that comes last in the filtered list is moved. A custom group
        // anywhere else keeps its place.
        if (customGroup != null && customGroup.isCustom) {
            templateGroups.remove(customGroup)
            // min keeps the index in range: when the custom group was the only group, the list is
            // empty after removal and it goes back at index 0.
            templateGroups.add(min(1, templateGroups.size), customGroup)
        }

        return mutableListOf<HomeSection>().apply {
            // This returns from buildSections itself, not just from apply, so with no campaign
            // groups the screen gets no rows at all, not even collections or apps.
            if (templateGroups.isEmpty()) return this

            // Collections and get started always take rows 0 and 1 when there is any group, which
            // is why the custom-format insert and the first template row come after them.
            add(HomeSection(HomeSectionType.COLLECTIONS))
            add(HomeSection(HomeSectionType.GET_STARTED))

            templateGroups.forEach {
                add(HomeSection(HomeSectionType.TEMPLATES, it.title, it.key, it.id.toLongOrNull()))
            }

            // The index is computed from the size after all template rows are added, so the
            // automated row lands about a third of the way down.
            if (TemplateCollection.AUTOMATED.isAvailable())
                add(
                    index = size / 3 + 1,
                    HomeSection(HomeSectionType.AUTOMATED)
                )

            if (canEditPdf() || canRemoveBackground() || canEditVideo() || canConvertFiles()) {
                // Computed after the automated row may have been added. min clamps the index to
                // the end when the list is short: with 1 group the size is 4 with automated,
                // (4/3+1)*2 = 4, so tools goes last, before apps is appended.
                val toolsIndex = min((size / 3 + 1) * 2, size)
                add(toolsIndex, HomeSection(HomeSectionType.TOOLS))
            }

            // Apps is added last, so it always stays at the bottom whatever indices were used
            // above.
            add(HomeSection(HomeSectionType.APPS))
        }
    }

    /**
     * The view type comes from the row's section type. Template rows are split into two holders
     * depending on their campaign id.
     */
    override fun getItemViewType(position: Int): Int = when (items[position].type) {
        HomeSectionType.COLLECTIONS -> COLLECTIONS_VIEW_TYPE
        HomeSectionType.GET_STARTED -> GET_STARTED_VIEW_TYPE
        HomeSectionType.AUTOMATED -> AUTOMATED_VIEW_TYPE
        HomeSectionType.TOOLS -> TOOLS_VIEW_TYPE
        HomeSectionType.APPS -> APPS_VIEW_TYPE
        // Template rows whose campaignIdString is CUSTOM_FORMATS get the custom layout, which adds
        // a settings button. Every other campaign uses the plain carousel.
        HomeSectionType.TEMPLATES -> if (items[position].campaignIdString == "CUSTOM_FORMATS") CUSTOM_FORMAT_VIEW_TYPE else TEMPLATES_VIEW_TYPE
    }

    /**
     * Any view type not listed, including TEMPLATES_VIEW_TYPE, falls back to the plain template
     * section layout.
     */
    override fun getItemLayout(viewType: Int): Int = when (viewType) {
        COLLECTIONS_VIEW_TYPE -> R.layout.item_collections_section
        GET_STARTED_VIEW_TYPE -> R.layout.item_get_started_actions
        AUTOMATED_VIEW_TYPE -> R.layout.item_automated_section
        TOOLS_VIEW_TYPE -> R.layout.item_tools
        APPS_VIEW_TYPE -> R.layout.item_other_apps
        CUSTOM_FORMAT_VIEW_TYPE -> R.layout.item_templates_section_custom
        else -> R.layout.item_templates_section
    }

    /**
     * Must stay in step with getItemLayout: each holder looks up ids that exist only in its own
     * layout.
     */
    override fun createViewHolder(viewType: Int, v: View) = when (viewType) {
        COLLECTIONS_VIEW_TYPE -> CollectionsViewHolder(v)
        GET_STARTED_VIEW_TYPE -> GetStartedViewHolder(v)
        AUTOMATED_VIEW_TYPE -> AutomatedViewHolder(v)
        TOOLS_VIEW_TYPE -> ToolsViewHolder(v)
        APPS_VIEW_TYPE -> AppsViewHolder(v)
        CUSTOM_FORMAT_VIEW_TYPE ->  CustomFormatTemplateSectionViewHolder(v)
        else -> TemplateSectionViewHolder(v)
    }

    /**
     * Only becoming visible triggers work. Hiding passes through to the base class alone.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) onVisible()
    }

    /**
     * Deferred with delayed(0L) so the checks run after the current pass, once isShown and
     * isDisplayed reflect the new state.
     */
    fun onVisible() {
        delayed(0L) {
            // The add button is requested only while this screen is the top level. Any entry on
            // the parent back stack means a pushed screen covers it.
            if (isShown && isDisplayed() && parentFragmentManager.backStackEntryCount == 0)
                Event("cmdShowFab", projects.button.add.key).send(0L)
            // Sent every time, even when the button is not shown, with this instance's hashCode as
            // its number.
            Event("cmdHomeScreenNowVisible", hashCode()).send(0L)
        }
    }

    override fun clearViewCache() = viewCache.clear()

    /**
     * Returns a cached view, or looks it up in the current view and stores a hit. A miss or a
     * missing view is not stored, so the next call looks again.
     */
    override fun findViewCached(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * voluntaryRefresh is true when the user asked for the refresh, or when onRefreshSections
     * finds the cache already filled.
     */
    override fun refreshFromNetwork(voluntaryRefresh: Boolean) {
        // Offline, the network is skipped. Only a first, non-voluntary load with nothing cached
        // falls through to refreshDefault. A voluntary pull offline does nothing here.
        if (isOffline(activity)) {
            if (!voluntaryRefresh && Cache.campaigns.isEmpty())
                refreshDefault()
        } else {
            // The callback reports whether the fetch succeeded and whether the company has
            // configured formats, and it picks which path follows.
            activity.fetchTemplates(companyId(), voluntaryRefresh) { success, hasConfigured ->
                if (voluntaryRefresh && !hasConfigured) {
                    // A user-started refresh with nothing configured and no sections leaves the
                    // list as it is. Company users get the empty-state check and others are sent
                    // to support.
                    if (formatSections().isEmpty()) {
                        if (isCompanyUser())
                            checkHasFormats(this)
                        else
                            activity?.contactSupport("no_format_categories")
                    }
                } else {
                    // Every other outcome rebuilds the rows from the refreshed cache. The format
                    // check is deferred so it sees the rebuilt list.
                    reloadItems()

                    if (success)
                        delayed(0L) { checkHasFormats(this) }
                }

                // Runs on every path through the callback, after the branches above.
                refreshDefault()
            }
        }
    }

    /**
     * Treats the refresh as voluntary only when something is already cached, so the first load
     * with an empty cache takes the non-voluntary path.
     */
    override fun onRefreshSections() {
        refreshFromNetwork(!isCacheEmpty)
    }

    /**
     * The base setup creates the layout manager first. This cast assumes it is a
     * LinearLayoutManager and would throw otherwise.
     */
    override fun initRecycler() {
        initRecyclerDefault()

        (layoutManagerDefault as LinearLayoutManager).orientation = RecyclerView.VERTICAL
    }

    /**
     * Adds room at the bottom of the list for the bottom navigation and a 64 dp band on top of the
     * padding the layout already had, so the last row can scroll clear of them.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        val view = recyclerView
        // Captured once, before any change, so both paddings below are counted from the layout's
        // own value and repeated inset passes do not add up.
        val currentBottomPadding = view.paddingBottom

        val navHeight = resDimen(R.dimen.bottom_navigation_height)
        val addHeight = dpToPx(64)

        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, addHeight + navHeight + currentBottomPadding)

        // On each inset pass the bottom system bar inset is added to the same base sum, replacing
        // the padding set above.
        recyclerView.setOnApplyNavigationBarInset(false) { compat ->
            val list = recyclerView
            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, compat.systemWindowInsetBottom + addHeight + navHeight + currentBottomPadding)
        }
    }

    /**
     * Opens the file picker dialog limited to PDFs, or, in the PDF editor app, to every input type
     * the conversion service lists. It runs only once both storage permissions are granted.
     */
    fun showFilePicker() {
        // The permission request uses code 5002.
        if (checkPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, requestCode = 5002)) {

            Analytics.track(
                "Request file for",
                mapOf("action" to "edit_pdf")
            )

            toolbarActivity?.let { activity ->
                val fragment = DialogScreen.FILE_PICKER.create()
                com.dorderio.core.util.putArgs(fragment)

                fragment.setMimeType("application/pdf")

                fragment.setDialogTitle(resString(R.string.select_a_file))

                // The request code is this fragment's hashCode, so a picked file can be matched to
                // this instance.
                fragment.setRequestCode(hashCode())

                // In the PDF editor app the picker also accepts every format ConvertToPdfService
                // can convert, given as Intent.EXTRA_MIME_TYPES.
                if (isPdfEditorApp()) {
                    fragment.requireArgs().putStringArray(
                        Intent.EXTRA_MIME_TYPES,
                        ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray()
                    )
                }

                activity.showDialog(fragment, false)
            }
        }
    }

    /**
     * Holds one horizontal carousel of templates for a campaign row. The TemplateSection helper is
     * created on first bind and reused when the holder is rebound to another row.
     */
    open inner class TemplateSectionViewHolder(v: View) : ItemViewHolder(v) {
        val carousel: RecyclerView = v.findViewById(R.id.rvTemplateCarousel)
        val title: TextView = v.findViewById(R.id.tvSectionTitle)
        var section: TemplateSection? = null

        init {
            // Attaches the shared pool so carousels reuse each other's item views.
            carousel.setRecycledViewPool(recycledViewPool)

            // The index passed in is used to read the row's campaign id, which the campaign
            // formats screen gets as its item argument. A row with no campaign id does nothing.
            onClick(v.findViewById<View>(R.id.bSeeAll)) { i ->
                toolbarActivity?.let { a ->
                    val fragment = Screen.FORMATS.create()
                    items[i].campaignIdString?.let { layoutSet ->
                        com.dorderio.core.util.putArgs(fragment, "item" to layoutSet, "argShowTitle" to true)
                        a.replaceScreen(fragment, R.id.container, addToBackStack = true)
                    }
                }
            }
        }

        /**
         * Releases the section's resources when the holder is recycled. The section object itself
         * is kept for the next bind.
         */
        override fun onRecycled() {
            section?.release()
        }

        /**
         * Rebinding a holder moves the existing section onto the new row: it finds the campaign
         * with the row's id, clears the old templates, points the adapter's weak reference back at
         * the section, resets scroll and loading, then fetches page 0. The first bind just creates
         * the section for the row.
         */
        override fun bind(position: Int, item: HomeSection) {
            title.text = item.label

            section?.let { section ->
                section.homeSection = item
                section.group = Cache.campaigns.firstOrNull { it.id == section.homeSection.id }
                section.templates.clear()
                (section.adapter as? RecyclerAdapter<*>)?.recyclerRef = WeakReference(section)
                section.resetScroll()
                section.loading = false
                section.refreshAdapter()
                section.fetchPage(0, null)
            } ?:
             run { section = TemplateSection(this@Home, carousel, this, item, null) }
        }

        /**
         * Detaches the section when the holder leaves the window, while leaving the section field
         * set for a later bind.
         */
        override fun onDetached() {
            section?.detach()
        }
    }

    /**
     * Template row for custom formats, with a settings button that opens the format order screen.
     */
    inner class CustomFormatTemplateSectionViewHolder(v: View) : TemplateSectionViewHolder(v) {
        init {
            // Formats are fetched before the order screen opens, with the loading indicator shown
            // while waiting. A failed fetch shows a network error instead.
            v.findViewById<View>(R.id.bSettings).setOnClickListener {
                setLoadingVisibility(View.VISIBLE)
                activity.fetchFormats { success ->
                    setLoadingVisibility(View.GONE)
                    if (success)
                        // Request code 6001 is the one onActivityResult waits for: an OK result
                        // posts cmdNotifyFormatsChanged, which rebuilds the rows.
                        @Suppress("DEPRECATION") startActivityForResult(
                            activity?.let { IntentBuilder.create(it, FormatOrderActivity::class.java) },
                            6001
                        )
                    else
                        showNetworkError()
                }
            }
        }
    }

    /**
     * Base for the fixed sections. Their content is set up in init, so binding to a new position
     * changes nothing.
     */
    abstract inner class SectionViewHolder(v: View) : ItemViewHolder(v) {
        override fun bind(position: Int, item: HomeSection) {}
    }

    /**
     * One card per template collection, built once when the holder is created. A tap posts the
     * collection's ordinal, and onEventMainThread opens the create screen for it.
     */
    inner class CollectionsViewHolder(v: View) : SectionViewHolder(v) {
        init {
            v.findViewById<ViewGroup>(R.id.llCollections).run {
                TemplateCollection.all().forEach { collection ->
                    addView(inflate(R.layout.item_template_collection, false).apply {
                        findViewById<TextView>(R.id.tvLabel).setText(collection.title)

                        findViewById<ImageView>(R.id.ivIcon).setImageResource(collection.iconRes)

                        findViewById<View>(R.id.cardView).setOnClickListener {
                            Event("cmdOpenTemplateCollectionGroup", collection.ordinal).send(0L)
                        }
                    })
                }
            }
        }
    }

    /**
     * Get-started cards. Each card is either wired to its action or hidden, based on the user's
     * rights when the holder is created.
     */
    inner class GetStartedViewHolder(v: View) : SectionViewHolder(v) {
        init {
            v.findViewById<TextView>(R.id.tvGetStarted).text =
                resFormat(R.string.getting_started_with_s, Flavor.appName)

            // The plural count comes from the app settings JSON and falls back to 1 when the
            // settings, the object or the field are missing.
            v.findViewById<TextView>(R.id.tvImages).text = resPlural(
                R.plurals.p_use_d_million_stock_images,
                Dorderio.settings()?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus", 1) ?: 1
            )

            val cvGetStarted = v.findViewById<View>(R.id.cvGetStarted)
            val cvRemoveBackground = v.findViewById<View>(R.id.cvRemoveBackground)
            val cvGetStartedImages = v.findViewById<View>(R.id.cvGetStartedImages)
            val cvGetStartedLibrary = v.findViewById<View>(R.id.cvGetStartedLibrary)
            val cvGetStartedTeam = v.findViewById<View>(R.id.cvGetStartedTeam)

            cvGetStarted.setOnClickListener {
                EventBus.getDefault().post(DrawerItem.CREATE)
            }

            if (canRemoveBackground()) {
                cvRemoveBackground.setOnClickListener {
                    Event("cmdStartBackgroundRemoval").send(0L)
                }
            } else
                cvRemoveBackground.isGone = true

            if (permissions().canUseImages())
                cvGetStartedImages.setOnClickListener { EventBus.getDefault().post(DrawerItem.IMAGES) }
            else
                cvGetStartedImages.isGone = true

            if (hasPermission("assets_view"))
                cvGetStartedLibrary.setOnClickListener {
                    EventBus.getDefault().post(DrawerItem.BRAND_ASSETS)
                }
            else
                cvGetStartedLibrary.isGone = true

            // Since && binds tighter than ||, the team card is hidden for team members who cannot
            // invite, or in the video app whatever the rights.
            if (isTeamMember() && !canInviteMembers() || isVideoApp()) {
                cvGetStartedTeam.isGone = true
            } else
                cvGetStartedTeam.setOnClickListener { Event("cmdInviteTeam").send(0L) }
        }
    }

    /**
     * Automated templates carousel. Its list is taken from formatSections once, at creation,
     * filtered to automated campaigns, so a later cache change shows only after the holder is
     * recreated.
     */
    inner class AutomatedViewHolder(v: View) : SectionViewHolder(v) {
        init {
            v.findViewById<View>(R.id.bSeeAll).setOnClickListener {
                Event("cmdOpenTemplateCollectionGroup", TemplateCollection.AUTOMATED.ordinal).send(0L)
            }

            val adapter = AutomatedAdapter()

            v.findViewById<RecyclerView>(R.id.rvAutomatedTemplates)
                .apply {
                    layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                    this.adapter = adapter
                }

            adapter.submitList(formatSections().filter { it.isAutomated })
        }
    }

    /**
     * Tools grid. Each card is shown only when its right holds, and see-all is hidden when none of
     * the four tool rights hold.
     */
    inner class ToolsViewHolder(v: View) : SectionViewHolder(v) {
        init {
            v.findViewById<TextView>(R.id.tvSectionTitle).text = resFormat(R.string.s_tools, Flavor.appName)

            val btnSeeAllTools = v.findViewById<View>(R.id.bSeeAll)
            val cvEditPdf = v.findViewById<View>(R.id.cvEditPdf)
            val cvRemoveBackground = v.findViewById<View>(R.id.cvRemoveBackground)
            val cvVideoEditor = v.findViewById<View>(R.id.cvVideoEditor)
            val cvConvertFiles = v.findViewById<View>(R.id.cvConvertFiles)
            val cvSplitPdf = v.findViewById<View>(R.id.cvSplitPdf)
            val cvMergePdf = v.findViewById<View>(R.id.cvMergePdf)
            val glTools = v.findViewById<GridLayout>(R.id.glTools)

            // The grid uses 3 columns when displaySize.x is above 500, otherwise 2.
            glTools.columnCount = if (displaySize.x > 500) 3 else 2

            // Counts how many of the four tool rights hold. These are the same four checks
            // buildSections uses to decide whether this row exists.
            val visibleToolCount = listOf(
                canEditPdf(),
                canRemoveBackground(),
                canEditVideo(),
                canConvertFiles()
            ).count { it }

            if (visibleToolCount > 0)
                btnSeeAllTools.setOnClickListener {
                    Event("cmdOpenTemplateCollectionGroup", TemplateCollection.TOOLS.ordinal).send(0L)
                }
            else
                btnSeeAllTools.isGone = true

            if (canEditPdf())
                cvEditPdf.setOnClickListener {
                    Event("cmdStartPdfEdit").send(0L)
                }
            else
                cvEditPdf.isGone = true

            if (canRemoveBackground())
                cvRemoveBackground.setOnClickListener {
                    Event("cmdStartBackgroundRemoval").send(0L)
                }
            else
                cvRemoveBackground.isGone = true

            if (canEditVideo())
                cvVideoEditor.setOnClickListener {
                    Event("cmdStartVideoEdit").send(0L)
                }
            else
                cvVideoEditor.isGone = true

            // One right gates three cards: convert, split and merge are shown or hidden together.
            if (canConvertFiles()) {
                cvConvertFiles.setOnClickListener { Event("cmdShowConvertScreen").send(0L) }

                cvSplitPdf.setOnClickListener { Event("cmdSplitPdf").send(0L) }

                cvMergePdf.setOnClickListener { Event("cmdMergePdf").send(0L) }
            } else {
                cvConvertFiles.isGone = true
                cvSplitPdf.isGone = true
                cvMergePdf.isGone = true
            }
        }
    }

    /**
     * Row of buttons for the sibling apps. The button for the app the user is running is hidden.
     */
    inner class AppsViewHolder(v: View) : SectionViewHolder(v) {
        init {
            val btnAppsSeeAll = v.findViewById<View>(R.id.bAppsSeeAll)
            val btnGetPdf = v.findViewById<Button>(R.id.bGetPdfEditor)
            val btnGetCommunicator = v.findViewById<Button>(R.id.bGetCommunicatorAi)
            val btnGetBookCover = v.findViewById<Button>(R.id.bGetBookCover)

            btnAppsSeeAll.setOnClickListener {
                EventBus.getDefault().post(DrawerItem.APPS)
            }

            setupAppButton(
                button = btnGetPdf,
                app = App.PDF_EDITOR,
                shouldHide = isPdfEditorApp()
            )

            setupAppButton(
                button = btnGetCommunicator,
                app = App.COMMUNICATOR_AI,
                shouldHide = false
            )

            setupAppButton(
                button = btnGetBookCover,
                app = App.WATT,
                shouldHide = microApp == MicroApp.WATT
            )
        }

        /**
         * Hides the button when shouldHide is true. Otherwise a tap launches the app, and the
         * label reads open or get depending on whether its package is installed when the holder is
         * created.
         */
        fun setupAppButton(
            button: Button,
            app: App,
            shouldHide: Boolean,
        ) {
            if (!shouldHide) {
                button.setOnClickListener {
                    activity?.let { app.launch(it) }
                }

                button.setText(
                    if (App.isInstalled(button.context, app.packageName)) R.string.open else R.string.get
                )
            } else {
                button.isGone = true
            }
        }
    }

    /**
     * A resume counts as becoming visible only while the fragment is shown, so a hidden home
     * screen does not request the add button.
     */
    override fun onResume() {
        super.onResume()

        onSearchResume()

        if (isShown)
            onVisible()
    }

    override fun onStart() {
        super.onStart()
        onSearchStart()
    }

    /**
     * Kept in a field so the same listener instance added in onCreate can be removed in onDestroy.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        onBackStackChanged()
    }

    /**
     * The listener goes on the activity's fragment manager, not this fragment's own, so it sees
     * screens pushed over home.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.supportFragmentManager?.addOnBackStackChangedListener(backStackListener)
    }

    override fun onDestroy() {
        activity?.supportFragmentManager?.removeOnBackStackChangedListener(backStackListener)
        super.onDestroy()
    }

    /**
     * Only request 6001, from the format order screen, is handled here. Other request codes are
     * left to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            6001 -> if (resultCode == Activity.RESULT_OK) Event("cmdNotifyFormatsChanged").send(0L)
        }
    }

    /**
     * Any back-stack change resets the activity title to the template selection string.
     */
    override fun onBackStackChanged() {
        super.onBackStackChanged()

        activity?.setTitle(R.string.select_a_template)
    }

    /**
     * Clears the cached views after the base teardown so findViewCached cannot return views from
     * the destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * EventBus handler, by its method name called on the main thread for each posted Event while
     * this instance is registered. It dispatches on the command string, and commands it does not
     * list are ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdFabPressed" -> {
                // Only the visible home screen reacts to the add button. With no PDF or video
                // editing rights the create screen opens. Otherwise a picker dialog opens,
                // carrying this fragment's hashCode as caller id.
                if (isShown && isDisplayed()) {
                    if (canEditPdf() || canEditVideo()) {
                        if (screen == Screen.USER_PDFS && isEmpty() && isPdfEditorApp())
                            showFilePicker()
                        else
                            toolbarActivity?.let { a ->
                                val fragment = (if (isVideoApp()) DialogScreen.VIDEO_PART_OPTIONS else DialogScreen.CREATE_PICKER).create()
                                fragment.setCallerId(hashCode().toLong())
                                a.showDialog(fragment, false)
                            }
                    } else
                        EventBus.getDefault().post(DrawerItem.CREATE)
                }
            }
            "cmdOpenTemplateCollectionGroup" -> toolbarActivity?.let { activity ->
                val fragment = Screen.CREATE.create()
                // The collection's ordinal arrives as the event number and is passed on as the
                // create screen's collection argument.
                com.dorderio.core.util.putArgs(fragment, "argTemplatesCollection" to event.number)
                activity.replaceScreen(fragment, R.id.container, addToBackStack = true)
            }
            "cmdStartBackgroundRemoval" -> toolbarActivity?.let { activity ->
                IntentBuilder.start(activity, PhotoPickerActivity::class.java, "argMediaPickingFlow" to "REMOVE_BACKGROUND", "argShowHint" to true)
            }
            "cmdStartVideoEdit" -> toolbarActivity?.let { a ->
                val fragment = DialogScreen.VIDEO_PART_OPTIONS.create()
                fragment.setCallerId(hashCode().toLong())
                a.showDialog(fragment, false)
            }
            // The digital card banner of a template section starts the user's first card
            "cmdTryDigitalCard" -> activity?.let { startActivity(IntentBuilder.create(it, com.dorderio.app.activity.businesscard.CardOnboardingActivity::class.java)) }
            "cmdStartPdfEdit" -> {
                // The PDF editor app picks a file directly. Other apps post
                // cmdShowPdfImportOptions, which opens the PDF redirect activity only while this
                // screen is visible.
                if (isPdfEditorApp())
                    showFilePicker()
                else
                    Event("cmdShowPdfImportOptions").send(0L)
            }
            "cmdShowPdfImportOptions" -> if (isShown && isDisplayed()) activity?.let { startActivity(Intent(it, com.dorderio.app.PdfRedirectActivity::class.java)) }
            "cmdInviteTeam" -> startActivity(activity?.let { IntentBuilder.create(it, TeamActivity::class.java) })
            "cmdExecuteAction" -> {
                // Dialogs opened from here get this hashCode as their caller id, so actions chosen
                // in dialogs opened by other callers are ignored.
                if (event.number == hashCode()) {
                    // The item is either a CreateFlow or a VideoPart.Type. Both switches run, and
                    // the cast that does not match gives null and falls to the else branch.
                    when (event.item as? CreateFlow) {
                        CreateFlow.SOCIAL -> startActivity(activity?.let { IntentBuilder.create(it, FormatSelectionActivity::class.java, "UNITS" to arrayOf("px")) })
                        CreateFlow.PRINT -> startActivity(activity?.let { IntentBuilder.create(it, FormatSelectionActivity::class.java, "UNITS" to arrayOf("cm", "mm", "in")) })
                        CreateFlow.CUSTOM_FORMAT -> {
                            // The add-format dialog needs both format caches filled. When either
                            // is empty, formats are fetched first, with the loading indicator
                            // shown meanwhile.
                            if (Cache.formatCategories.isNotEmpty() && Cache.formatsList.isNotEmpty()) {
                                toolbarActivity?.showDialogScreen(DialogScreen.ADD_FORMAT)
                            } else {
                                setLoadingVisibility(View.VISIBLE)
                                activity.fetchFormats {
                                    setLoadingVisibility(View.GONE)
                                    if (it)
                                        toolbarActivity?.showDialogScreen(DialogScreen.ADD_FORMAT)
                                    else
                                        showNetworkError()
                                }
                            }
                        }
                        CreateFlow.ADD_PDF -> Event("cmdStartPdfEdit").send(0L)
                        CreateFlow.CONVERT -> Event("cmdShowConvertScreen").send(0L)
                        CreateFlow.VIDEO -> toolbarActivity?.let { a ->
                            val fragment = DialogScreen.VIDEO_PART_OPTIONS.create()
                            fragment.setCallerId(hashCode().toLong())
                            a.showDialog(fragment, false)
                        }
                        else -> Unit
                    }

                    // Picks the media source for a new video. A blank video skips the pickers and
                    // opens the editor on a new project.
                    when (event.item as? VideoPart.Type) {
                        VideoPart.Type.IMAGE -> startActivity(activity?.let { IntentBuilder.create(it, PhotoPickerActivity::class.java, "argMediaPickingFlow" to "LIBRARY_IMAGE_FOR_VIDEO", "argOfferSeparateGifOption" to true) })
                        VideoPart.Type.VIDEO -> startActivity(activity?.let { IntentBuilder.create(it, VideoPickerActivity::class.java, "argMediaPickingFlow" to "LIBRARY_VIDEO", "argDisableOnlineOptions" to true, "argOfferSeparateGifOption" to true) })
                        VideoPart.Type.BLANK -> {
                            // Returns from the handler when the fragment has no activity, because
                            // the project is created against it.
                            val a = activity ?: return
                            // The new project's id is passed to the editor, opened with request
                            // code 9100.
                            val vpi = VideoProject.create(a).id
                            @Suppress("DEPRECATION")
                            startActivityForResult(activity?.let { IntentBuilder.create(it, VideoEditorActivity::class.java, "argProjectId" to vpi) }, 9100)
                        }
                        else -> Unit
                    }
                }
            }
            "cmdAddCustomFormat" -> {
                // Acts only when the flag is true and the activity is started. The custom group is
                // looked up by its CUSTOM_FORMATS key, and nothing is inserted when it is absent.
                if (event.flag == true) {
                    toolbarActivity?.let { a ->
                        if (a.isStarted) {
                            formatSections().find { it.key == "CUSTOM_FORMATS" }?.let { groupToAdd ->
                                insertItem(
                                    items.indexOfFirst { item -> item.type == HomeSectionType.TEMPLATES }, // after collections and get started elements
                                    HomeSection(
                                        HomeSectionType.TEMPLATES,
                                        groupToAdd.title,
                                        groupToAdd.key,
                                        groupToAdd.id.toLongOrNull(),
                                    )
                                )
                            }
                        }
                    }
                }
            }
            "cmdNotifyFormatsChanged" -> {
                // Rebuilds the rows from the cache after a format change, for example after an OK
                // result from the format order screen.
                reloadItems()
            }
            "cmdSplitPdf" -> {
                toolbarActivity?.let { activity ->
                    val fragment = DrawerItem.CONVERT.screen.create()
                    // Split and merge open the same convert screen and differ only in the action
                    // argument.
                    com.dorderio.core.util.putArgs(fragment, "argCreateFlow" to true, "argAction" to "SPLIT_PDF")
                    activity.replaceScreen(fragment, R.id.container, addToBackStack = true)
                }
            }
            "cmdMergePdf" -> {
                toolbarActivity?.let { activity ->
                    val fragment = DrawerItem.CONVERT.screen.create()
                    com.dorderio.core.util.putArgs(fragment, "argCreateFlow" to true, "argAction" to "MERGE_PDF")
                    activity.replaceScreen(fragment, R.id.container, addToBackStack = true)
                }
            }
        }
    }

    override fun isRefreshable() = true

    /**
     * Returning true lets the search view collapse. Any later search state is cleared by resetting
     * searchExpanded first.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        searchExpanded = false
        Event("cmdSearchCollapsed").send(0L)
        return true
    }

    /**
     * Returning true lets the search view expand. searchExpanded is left unchanged here.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        Event("cmdSearchExpanded").send(0L)
        return true
    }

    /**
     * Sends the chosen suggestion to its target. Every branch handled here returns
     * Search.Submit.NOTHING after navigating, while other keys go to defaultSearchSubmit.
     */
    override fun onSearchSubmit(item: Any?): Search.Submit {
        val key = (item as? Suggestions.Suggestion)?.key
        return when (key) {
            "SEARCH_ALL_IMAGES" -> {
                // Stores the query under each of the three image search paths so the images screen
                // can reuse the last search.
                for (path in listOf("business/marketplace/search/Image", "business/marketplace/search/Illustration", "business/marketplace/search/Vector")) {
                    // The key adds the company id for company users, plus a second suffix when the
                    // stock check is false. For a company user of company 42 with the check true,
                    // the Image key becomes business/marketplace/search/Image_company_42.
                    val prefsKey = path + (if (isCompanyUser()) "_company_${companyId()}" else "") +
                            (if (!hasShutterstock()) "_no_shutterstock" else "")
                    putPref(userPrefs(), "prefsKeyLastSearchFor_$prefsKey", searchQuery)
                }
                EventBus.getDefault().post(DrawerItem.IMAGES)
                Search.Submit.NOTHING
            }
            "MORE_FORMATS" -> defaultSearchSubmit(item)
            "SEARCH_ALL_TEMPLATES" -> defaultSearchSubmit(item)
            "SEARCH_MY_PROJECTS" -> {
                val screenName = Screen.USER_PROJECTS.getName().lowercaseKey()

                // The key joins the lowercased screen name, user id and company id, so each
                // account and company keeps its own last query.
                val type = "${screenName}_${userId()}_${companyId()}"

                putPref(userPrefs(), "prefsKeyLastSearchFor_$type", searchQuery)
                EventBus.getDefault().post(
                    if (BottomTab.PDFS.availability())
                        DrawerItem.PDFS
                    else
                        DrawerItem.PROJECTS
                )
                Search.Submit.NOTHING
            }
            else -> when {
                // Exact keys are matched first, so only the remaining keys are tested for
                // prefixes. CAMPAIGN123 becomes item 123 on the campaign formats screen.
                key != null && key.startsWith("CAMPAIGN") -> {
                    toolbarActivity?.let { activity ->
                        val fragment = Screen.FORMATS.create()
                        com.dorderio.core.util.putArgs(fragment, "item" to key.removePrefix("CAMPAIGN"), "argShowTitle" to true)
                        activity.replaceScreen(fragment, R.id.container, addToBackStack = true)
                    }

                    Search.Submit.NOTHING
                }
                // FORMAT-prefixed keys open the templates screen for the id after the prefix.
                key != null && key.startsWith("FORMAT") -> {
                    toolbarActivity?.let { activity ->
                        val fragment = Screen.TEMPLATES.create()
                        com.dorderio.core.util.putArgs(fragment, "item" to key.removePrefix("FORMAT"), "argShowTitle" to true)
                        activity.replaceScreen(fragment, R.id.container, addToBackStack = true)
                    }

                    Search.Submit.NOTHING
                }
                else -> defaultSearchSubmit(item)
            }
        }
    }

    override fun onSearchTextSubmitted(query: String) {}

    override fun onSearchQueryTextChanged(query: String?) = Unit

    /**
     * Passes the text on to the search base logic. Returning false lets the search view run its
     * own default handling.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        onSearchQueryChanged(newText)
        return false
    }

    /**
     * A typed submit skips the suggestions and opens the templates screen with the raw query.
     * Returning true tells the search view it was handled.
     */
    override fun onQueryTextSubmit(query: String) : Boolean {
        toolbarActivity?.let { activity ->
            val fragment = Screen.TEMPLATES.create()
            com.dorderio.core.util.putArgs(fragment, "search_query" to query)
            activity.replaceScreen(fragment, R.id.container, addToBackStack = true)
        }

        return true
    }

    /**
     * The view type values only need to differ from each other. getItemLayout and createViewHolder
     * key on them.
     */
    companion object {
        const val CUSTOM_FORMAT_VIEW_TYPE = 776
        const val TEMPLATES_VIEW_TYPE = 777
        const val COLLECTIONS_VIEW_TYPE = 778
        const val GET_STARTED_VIEW_TYPE = 779
        const val AUTOMATED_VIEW_TYPE = 780
        const val TOOLS_VIEW_TYPE = 781
        const val APPS_VIEW_TYPE = 782

        /**
         * Does nothing unless the list is empty. If it is, the empty view is shown, then company
         * users get an alert and other users are sent to support.
         */
        fun checkHasFormats(home: Home) {
            if (home.isEmpty()) {
                home.emptyView?.visibility = View.VISIBLE

                // Managers are told they can create campaigns. Other members are told templates
                // are still being prepared, with the company name or a fixed fallback when there
                // is no current company.
                if (isCompanyUser()) {
                    home.alertCompat(
                        if (hasPermission("campaigns_manage")) {
                            resString(R.string.there_are_no_campaigns_live_yet_you_can_create_campaigns_with_your_own_templates_etc)
                        } else {
                            resFormat(R.string.there_are_no_campaigns_available_yet_s_is_working_on_getting_their_templates_ready_etc, currentCompany()?.name ?: "Brightlane")
                        },
                        null
                    ) {
                        positiveButton(android.R.string.ok) { }
                    }.showOrApply()
                } else
                    home.activity?.contactSupport("no_format_categories")
            }
        }

        /**
         * Restricted flavors that do not show all formats keep only campaigns whose own key, or
         * any of whose format keys, is in Flavor.formatKeys. That list must be non-null then, or
         * the !! throws. Other flavors return the cache as it is.
         */
        fun formatSections() : List<Campaign> = if ((isRestrictedFlavor() && !showsAllFormats())) {
            Cache.campaigns.asSequence().filter { group ->
                group.key in Flavor.formatKeys!!
                        || group.formats.any { it.key in Flavor.formatKeys!! }
            }.toList()
        } else {
            Cache.campaigns
        }
    }
}
