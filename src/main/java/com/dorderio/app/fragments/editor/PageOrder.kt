/*
 * Shows a project's pages as a grid of thumbnails with a large preview of the selected page, and
 * lets the user select, open, add, delete, duplicate, resize, re-template, animate and
 * drag-reorder pages. onPageSelect is the central step: it moves currentPosition, loads the large
 * preview through a chain of fallbacks, updates the action buttons and rebinds the affected grid
 * cells. Server-side changes go through FirestarterK callbacks that edit project.pages and the
 * adapter's items together and then call updateProject to cache and refresh the project.
 * refreshFromNetwork loads configuration, formats, restrictions, the template and the complete
 * project before drag and drop is enabled and the list is redrawn. Editor, template-picker and
 * resize screens are started with request codes 9100 and 9102 and answered in onActivityResult,
 * while CommandEvents update the current page, preview readiness and the project.
 */
package com.dorderio.app.fragments.editor

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.ResizeActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.model.Size
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.cacheProject
import com.dorderio.app.model.imageUrl
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.cacheFallbackUrl
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.RoundedCornersTransformation
import com.dorderio.app.utilities.applyPageStyle
import com.dorderio.app.utilities.blankPlaceholder
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.getProject
import com.dorderio.app.utilities.handleCommand
import com.dorderio.app.utilities.isCompanyMember
import com.dorderio.app.utilities.jsonObject
import com.dorderio.app.utilities.launchChecked
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.prepareEditorLaunch
import com.dorderio.app.utilities.refreshProject
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.test.pageOrder
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.usesCompanyFormats
import com.dorderio.app.widget.Action
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.applyInsetPadding
import com.dorderio.core.base.defaultTextColor
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.dp
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fromHtml
import com.dorderio.core.base.horizontalInset
import com.dorderio.core.base.isRightToLeft
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.applyTextColor
import com.dorderio.core.util.args
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.breadcrumb
import com.dorderio.core.util.checkConnection
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.getJson
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.isShowcaseNeeded
import com.dorderio.core.util.launchCatching
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.noButton
import com.dorderio.core.util.putJson
import com.dorderio.core.util.resizeWithin
import com.dorderio.core.util.safeLaunch
import com.dorderio.core.util.setPaddingTop
import com.dorderio.core.util.setPlaceholder
import com.dorderio.core.util.setTextRes
import com.dorderio.core.util.setTooltip
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.showShowcase
import com.dorderio.core.util.showcaseTarget
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.dorderio.multiplatform.data.core.util.collectErrors
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

@dagger.hilt.android.AndroidEntryPoint(RestrictedPagesFragment::class)
open class PageOrder : Hilt_PageOrder() {

    /**
     * Used only by checkConfig, which throws when the configuration cannot be loaded.
     */
    @javax.inject.Inject
    lateinit var configRepository: ConfigRepository

    /**
     * needsReload and refreshFromNetwork read it to decide whether the general, company and
     * additional formats are present, and checkFormats and checkMoreFormats load them when they
     * are missing.
     */
    @javax.inject.Inject
    lateinit var formatsRepository: FormatsRepository

    /**
     * needsReload requires both standardSizes and formatSizes to be non-empty, and checkFormats
     * loads the standard sizes when the formats exist but the sizes do not.
     */
    @javax.inject.Inject
    lateinit var sizeRepository: SizeRepository

    /**
     * Its remote side is used only by checkProject, to fetch the full project when the current
     * copy is incomplete.
     */
    @javax.inject.Inject
    lateinit var designRepository: DesignRepository

    /**
     * The action buttons are looked up by id through ViewIdDelegate and registered with pageOrder
     * in onViewCreated. updateButtons alone decides which of them are visible.
     */
    val deleteButton: View by ViewIdDelegate<View>(this, R.id.bDelete)
    val duplicateButton: View by ViewIdDelegate<View>(this, R.id.bDuplicate)
    val resizeButton: View by ViewIdDelegate<View>(this, R.id.bResize)
    val changeTemplateButton: View by ViewIdDelegate<View>(this, R.id.bChangeTemplate)
    val animationButton: View by ViewIdDelegate<View>(this, R.id.bAnimation)
    val addButton: View by ViewIdDelegate<View>(this, R.id.bAdd)

    /**
     * Large preview image of the selected page, filled by onPageSelect from the page image, a
     * fallback URL or the editor's preview URL.
     */
    private val pageImage: ImageView by ViewIdDelegate<ImageView>(this, R.id.ivPage)
    private val pageText: TextView by ViewIdDelegate<TextView>(this, R.id.tvPage)
    /**
     * Holds the format label of the selected page, written by onPageSelect each time a page is
     * selected.
     */
    internal val pageFormatText: TextView by ViewIdDelegate<TextView>(this, R.id.tvPageFormat)
    /**
     * Hidden on every selection and faded in only when no image could be loaded for the selected
     * page, showing either a "generating preview" or a connection message.
     */
    private val statusText: TextView by ViewIdDelegate<TextView>(this, R.id.tvStatus)

    /**
     * Made visible only for company members when drag and drop is enabled. A tap on it is turned
     * into a long click on the icon itself.
     */
    private val pageOrderUnlockedIcon: View by ViewIdDelegate<View>(this, R.id.ivPageOrderUnlocked)
    /**
     * The large-preview area. getHeaderView returns it only in portrait, and it also takes fling
     * gestures and taps that open the selected page.
     */
    private val currentPageLayout: View by ViewIdDelegate<View>(this, R.id.rlCurrentPage)
    /**
     * Container of the page list. onViewCreated pads it for the system window insets, differently
     * in landscape and portrait.
     */
    private val pagesLayout: View by ViewIdDelegate<View>(this, R.id.rlPages)

    override val screen: Screen = Screen.PAGE_ORDER

    /**
     * Replaced whenever a newer copy arrives (checkProject, updateProject,
     * cmdUpdateProjectInPageOrder). Each replacement is also written into arguments as
     * "argProject", so the arguments always carry the latest copy.
     */
    lateinit var project: Project
    /**
     * Stays null until loaded from the saved state, the arguments or checkTemplates. Its page
     * count limits which pages can be added or modified, and onSaveInstanceState stores it.
     */
    internal var restrictedTemplate: RestrictedTemplate? = null

    /**
     * Zero-based index of the selected page in both items and project.pages. The editor counts
     * pages from one, so the code adds 1 when passing a page number and subtracts 1 when reading
     * "argEditorCurrentPage".
     */
    override var currentPosition = 0

    /**
     * Set by initDragAndDrop and cleared by the first ViewHolder created afterwards, so that
     * holder alone schedules the drag-and-drop showcase.
     */
    private var showcasePending = false

    /**
     * True when the last editor was started from a host that is not a ContainerActivity. While it
     * is true, onPageSelect and onResume skip updateButtons.
     */
    internal var inEditor = false

    // Pages whose on-the-fly preview is ready to be shown
    private val selectedIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    override val layoutId: Int get() = R.layout.fragment_page_order

    override fun getEmptyViewId(): Int = -1

    override fun showsToolbar(): Boolean = true

    override fun isRefreshable(): Boolean = false

    /**
     * The base class receives project.pages as its cached item list, so redrawing from the cache
     * shows whatever project currently holds.
     */
    override fun getCache(): List<Page> = project.pages

    /**
     * When page order is shown, items has one more entry than project.pages; for example, 3 pages
     * give 4 items, and index 3 is the blank page. That is why the bounds checks in this class
     * compare positions with project.pages.size instead of items.size.
     */
    override fun setItems(items: Collection<Page>?) {
        // A trailing blank page stands for the "add page" item
        super.setItems(if (items != null && shouldShowPageOrder) items + Page() else items)
        // After the items are replaced, the selection is refreshed in a coroutine so the preview
        // and buttons match the new list.
        lifecycleScope.safeLaunch { onPageSelect() }
    }

    /**
     * The checks run in order: on an editable project, an item with an empty url gets the add view
     * type; otherwise a hidden page gets -3; every other page gets 0. A blank item on a
     * non-editable project therefore falls through to the later checks.
     */
    override fun getItemViewType(position: Int): Int =
        if (project.isEditable && items[position].url.isEmpty()) VIEW_TYPE_ADD
        else if (project.isPageHidden(position)) -3
        else 0

    /**
     * Allots one column per 100 pixels of screen width, halved in landscape. For example, a width
     * of 1080 in portrait gives 10.8, so 10 columns, and a width of 2400 in landscape gives 12. A
     * width of 0 gives 0f, which falls back to 2 columns.
     */
    override val spanCount: Int get() {
        val span = displaySize.x / 100f / (if (isLandscape) 2 else 1)
        return if (span > 0f) span.toInt() else 2
    }

    override fun getItemLayout(viewType: Int): Int =
        if (viewType == VIEW_TYPE_ADD) R.layout.item_page_add else R.layout.item_page_order

    /**
     * In landscape the large preview is not part of the list, so no header is returned.
     */
    override fun getHeaderView(): View? = if (isLandscape) null else currentPageLayout

    /**
     * The blank "add" item gets AppendViewHolder, which binds nothing, and every other item gets
     * ViewHolder, which loads its thumbnail.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<Page>.ItemViewHolder =
        if (viewType == VIEW_TYPE_ADD) AppendViewHolder(v) else ViewHolder(v)

    /**
     * Converts the data index with toAdapterPosition, the same conversion that onPageSelect uses
     * when it scrolls.
     */
    override fun getScrollPosition(): Int = toAdapterPosition(currentPosition)

    /**
     * A first tap on a page only selects it; a second tap on the already selected page opens it in
     * the editor.
     */
    override fun onItemClick(v: View, position: Int) {
        if (position != currentPosition)
            onPageSelect(position, true)
        else
            onPageOpen(position)
    }

    /**
     * A long press only changes the selection. Dragging is handled separately by the
     * ItemTouchHelper attached in initDragAndDrop.
     */
    override fun onItemLongClick(v: View, position: Int) {
        if (position != currentPosition)
            onPageSelect(position, true)
    }

    override fun isItemSelected(position: Int): Boolean = position == currentPosition

    /**
     * Instances of PullOutPageOrder return false, so onViewCreated sets no window-inset padding
     * for them.
     */
    open fun hasInsets(): Boolean = this !is PullOutPageOrder

    /**
     * All conditions must hold: the project is editable, page order is enabled, a restricted
     * project already has its restrictedTemplate, and at least one of the order or add functions
     * is granted. The result decides whether setItems appends the add item and whether the add
     * button can show.
     */
    val shouldShowPageOrder: Boolean
        get() = project.isEditable && isPageOrderEnabled && (!project.isRestricted || restrictedTemplate != null) &&
                (hasFunction("function_change_page_order") || hasFunction("function_add_page"))

    /**
     * For non-members, only read-only projects are excluded. Members also need a loaded
     * restrictedTemplate whose allowsChanges is true; a null template counts as false.
     */
    val isPageOrderEnabled: Boolean
        get() = (!isCompanyMember() || restrictedTemplate?.allowsChanges == true) && !project.isReadOnly

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = args
        // When the arguments carry no project, an empty Project is used, so the rest of the code
        // never sees a null project.
        project = bundle.getProject() ?: Project()

        // A template saved in the instance state takes precedence over the arguments, so a
        // template loaded over the network after launch survives recreation.
        restrictedTemplate = if (savedInstanceState != null && savedInstanceState.containsKey("argRestrictedTemplate"))
            savedInstanceState.getJson<RestrictedTemplate>("argRestrictedTemplate")
        else
            bundle.getJson<RestrictedTemplate>("argRestrictedTemplate")

        // A saved index wins over the arguments. Otherwise the editor's one-based page is
        // converted and clamped at 0: "argEditorCurrentPage" 3 gives 2, and a missing key reads as
        // 0, gives -1, and is clamped to 0.
        currentPosition = if (savedInstanceState != null && savedInstanceState.containsKey("index"))
            savedInstanceState.getInt("index")
        else
            max(bundle.getInt("argEditorCurrentPage") - 1, 0)

        breadcrumb("PageOrder loadProject: " + project.projectId)

        if (savedInstanceState == null) breadcrumb("Project View")

        // Writes a debug line for each page, numbered from one.
        project.pages.forEachIndexed { i, page ->
            logDebug("${i + 1} : modified ${page.modified} : width ${page.width} : height ${page.height}")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Hands the action buttons, the append item and the list to pageOrder so they can be
        // reached by id-free references elsewhere.
        pageOrder.button.addPage.set(addButton)
        pageOrder.button.delete.set(deleteButton)
        pageOrder.button.duplicate.set(duplicateButton)
        pageOrder.button.resize.set(resizeButton)
        pageOrder.button.changeTemplate.set(changeTemplateButton)
        pageOrder.button.animation.set(animationButton)
        pageOrder.pageList.set(recyclerView)

        // The on-the-fly readiness marks start empty for each new view.
        selectedIds.clear()

        // Applies 6dp of padding on all sides and then removes the top padding, so the list starts
        // flush with the area above it.
        val padding = dp(6)
        recyclerView.setPadding(padding, padding, padding, padding)
        recyclerView.setPaddingTop(0)

        val isRtl = isRightToLeft()
        // The options bar is hidden for read-only projects. options is null whenever the bar is
        // not visible, and the inset code below then treats it as absent.
        val optionsView = requireView().findViewById<View>(R.id.svOptions)
        if (project.isReadOnly) optionsView.visibility = View.GONE
        val options = optionsView.takeIf { it.visibility == View.VISIBLE }

        // In landscape, the preview panel takes the start-side inset and the bottom inset. The
        // pages panel takes the end-side inset only when there is no options bar; otherwise the
        // bar takes that inset and widens to the inset plus 48dp.
        if (isLandscape && hasInsets()) {
            currentPageLayout.setOnApplyWindowInsets {
                setPadding(
                    if (isRtl) 0 else it.systemWindowInsetLeft, 0,
                    if (isRtl) it.systemWindowInsetRight else 0, it.systemWindowInsetBottom
                )
            }

            pagesLayout.setOnApplyWindowInsets {
                setPadding(
                    if (options == null && isRtl) it.systemWindowInsetLeft else 0, 0,
                    if (options == null && !isRtl) it.systemWindowInsetRight else 0, 0
                )
            }

            recyclerView.applyInsetPadding()
            options?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            options?.setOnApplyWindowInsets {
                layoutParams?.width = horizontalInset(it) + dp(48)
                setPadding(
                    if (isRtl) it.systemWindowInsetLeft else 0, 0,
                    if (isRtl) 0 else it.systemWindowInsetRight, it.systemWindowInsetBottom
                )
            }
        } else if (hasInsets()) {
            currentPageLayout.setOnApplyWindowInsets {
                setPadding(it.systemWindowInsetLeft, 0, it.systemWindowInsetRight, 0)
            }

            pagesLayout.setOnApplyWindowInsets {
                setPadding(it.systemWindowInsetLeft, 0, it.systemWindowInsetRight, 0)
            }

            options?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            options?.setOnApplyWindowInsets {
                layoutParams?.height = it.systemWindowInsetBottom + dp(48)
                setPadding(0, 0, 0, it.systemWindowInsetBottom)
            }
        }

        // Drag and drop is enabled here only when nothing has to be reloaded. Otherwise
        // refreshFromNetwork enables it after a successful load.
        if (!needsReload()) initDragAndDrop()

        val detector = GestureDetector(activity, PageOrderFlingListener(isRtl, this))

        // Only touches whose y lies between the view's top and bottom reach the fling detector.
        // The listener returns the detector's result, so when it returns false the click listener
        // below still receives the tap.
        currentPageLayout.setOnTouchListener { view, event ->
            view.top <= event.y && event.y <= view.bottom && detector.onTouchEvent(event)
        }

        currentPageLayout.setOnClickListener { onPageOpen() }
        addButton.setOnClickListener { onPageAdd() }
        deleteButton.setOnClickListener { onPageDelete() }
        duplicateButton.setOnClickListener { onPageDuplicate() }
        resizeButton.setOnClickListener { onPageResize() }
        changeTemplateButton.setOnClickListener { onPageChangeTemplate() }
        animationButton.setOnClickListener { onPageAnimation() }

        // Uses the project id as the shared-element transition name, so a view with the same name
        // on another screen can animate into this preview.
        pageImage.transitionName = project.projectId
    }

    /**
     * Drag and drop is attached only for editable projects with page order enabled and the
     * change-order function granted, so the showcase and the unlocked icon follow the same
     * condition.
     */
    fun initDragAndDrop() {
        if (project.isEditable && isPageOrderEnabled && hasFunction("function_change_page_order")) {
            ItemTouchHelper(DragAndDrop()).attachToRecyclerView(recyclerView)

            // The showcase is wanted only when its preference says it has not been shown yet and
            // there are at least two pages to reorder.
            showcasePending = isShowcaseNeeded(R.string.prefsShowcasePageOrder) && project.pages.size > 1

            if (isCompanyMember()) {
                pageOrderUnlockedIcon.visibility = View.VISIBLE
                pageOrderUnlockedIcon.setTooltip(R.string.long_press_and_drag_a_design_to_change_the_page_order)
                pageOrderUnlockedIcon.setOnClickListener { it.performLongClick() }
            }

            // Rebinds the first item after showcasePending has been set.
            if (showcasePending) notifyItemChanged(0)
        }
    }

    /**
     * Returns false only when configuration, formats and sizes are all loaded, the restrictions of
     * a restricted project are present, a template-based project without a restrictedTemplate is
     * neither restricted nor missing its template, and the project is complete. Every other path
     * falls through to true.
     */
    override fun needsReload(): Boolean {
        if (Dorderio.config != null && formatsRepository.hasFormats() &&
            (!usesCompanyFormats() || formatsRepository.hasCompanyFormats()) && formatsRepository.hasMoreFormats() &&
            sizeRepository.standardSizes.isNotEmpty() && sizeRepository.formatSizes.isNotEmpty()
        ) {
            if (!project.isRestricted || restrictions.length() != 0) {
                if (project.isBasedOnTemplate && restrictedTemplate == null) {
                    if (project.isRestricted) return true
                    if (project.template == null) return true
                }

                if (!project.isIncomplete) return false
            }
        }

        return true
    }

    /**
     * The cached pages are shown first and the missing data is loaded in the background. The
     * activity's lifecycleScope is used rather than the fragment's.
     */
    override fun refreshFromNetwork() {
        refreshFromCache()

        activity?.lifecycleScope?.launchCatching(backgroundDispatcher, {
            // Both flags are computed before any loading, so they describe what was missing when
            // this refresh began.
            val formatsLoaded = formatsRepository.getFormats().isNotEmpty() && sizeRepository.standardSizes.isNotEmpty()
            val moreFormatsLoaded = !(usesCompanyFormats() && formatsRepository.companyFormats.isEmpty())
            // When formats had to be loaded, the format label set by the earlier onPageSelect may
            // be missing, so onPageSelect runs again after a successful load.
            val reloadFormatNameOnSuccess = !(formatsLoaded && moreFormatsLoaded)

            // While loading, the progress indicator is shown and the add and change-template
            // buttons are hidden; updateButtons sets them again once restrictions or the template
            // arrive.
            setProgressVisibility(View.VISIBLE)
            addButton.visibility = View.GONE
            changeTemplateButton.visibility = View.GONE

            // Runs only for restricted projects that have no restrictions yet. When the fetch
            // fails, the old restrictions are kept and the step throws, which marks it as failed.
            suspend fun checkRestrictions() {
                if (!project.isRestricted || restrictions.length() > 0) return

                val result = repository.fetch<JSONObject>(
                    String.format("brand/companies/%1\$s/templates/%2\$s/templatepermissions/me", companyId(), project.templateId)
                )
                restrictions = result.result ?: restrictions
                if (result.result == null) throw IllegalStateException("Error loading restrictions")

                withContext(mainDispatcher) { updateButtons() }
            }

            // Runs only for template-based projects without a restrictedTemplate. For example, a
            // 403 with no connection error for a non-member is tolerated and leaves the template
            // null, while a 200 with no body throws.
            suspend fun checkTemplates() {
                if (!project.isBasedOnTemplate || restrictedTemplate != null) return

                val result = repository.fetchTemplate(project.templateId)
                restrictedTemplate = result.result?.toString()?.fromJson<RestrictedTemplate>()

                // A denied template is tolerated, any other failure is an error
                if (restrictedTemplate == null && (result.status < 400 || result.connectionError || isCompanyMember()))
                    throw IOException("Error loading restricted template")

                withContext(mainDispatcher) { updateButtons() }
            }

            // Only incomplete projects are fetched. A null result throws, and a loaded project
            // replaces the current one and is stored in the arguments.
            suspend fun checkProject() {
                if (!project.isIncomplete) return

                val loaded = designRepository.remote.fetchProject(project.projectId)
                    ?: throw IllegalStateException("Error loading project. id = " + project.projectId)

                project = loaded
                arguments?.putString("argProject", project.toJsonString())
                safeLaunch { updateButtons() }
            }

            // The six checks load, in order, the configuration, the formats, the additional
            // formats, the restrictions, the template and the complete project. Any check that
            // throws adds an entry to errors.
            val errors = collectErrors(
                { checkConfigError() },
                { checkFormatsError(formatsLoaded) },
                { checkMoreFormatsError(moreFormatsLoaded) },
                { checkRestrictions() },
                { checkTemplates() },
                { checkProject() }
            )

            // Back on the main thread, the progress indicator is hidden. Only an error-free load
            // enables drag and drop and redraws the list; any error shows the error state instead.
            withContext(mainDispatcher) {
                setProgressVisibility(View.GONE)

                if (errors.isEmpty()) {
                    initDragAndDrop()
                    refreshFromCache()
                    if (reloadFormatNameOnSuccess) onPageSelect()
                } else {
                    showError()
                }
            }

            // The loaded restrictions, template and complete project go to the screens that keep them.
            if (errors.isEmpty()) collectErrors({ checkRestrictionsError() }, { checkTemplatesError() }, { checkProjectError(this) })
        })
    }

    /**
     * canModifyPage is worked like this: with a restrictedTemplate of 3 pages and only
     * "function_add_page" granted, positions 0 to 2 give false and position 3 or later gives true.
     * Without a template, the limit is Int.MAX_VALUE, so only the change-order function makes it
     * true.
     */
    open fun updateButtons(userAction: Boolean = false, fromOnResume: Boolean = false) {
        // Pages beyond those of a restricted template may still be modified
        val canModifyPage = isPageOrderEnabled && (hasFunction("function_change_page_order") ||
                hasFunction("function_add_page") && currentPosition >= (restrictedTemplate?.pages?.size ?: Int.MAX_VALUE))

        // Restricted projects show the add button only from the template's last page on; with 3
        // template pages, lastIndex is 2, so positions 2 and later qualify. Without a template,
        // the limit is Int.MAX_VALUE and the button stays hidden.
        addButton.visibility = if (shouldShowPageOrder &&
            (!project.isRestricted || currentPosition >= (restrictedTemplate?.pages?.lastIndex ?: Int.MAX_VALUE))
        ) View.VISIBLE else View.GONE

        // items includes the add item whenever page order is shown, so items.size is 1 only when
        // there is a single page and no add item. In that case delete remains available, and
        // onPageDelete then deletes the whole project.
        deleteButton.visibility = if (project.isEditable && (canModifyPage || items.size == 1)) View.VISIBLE else View.GONE
        duplicateButton.visibility = if (project.isEditable && canModifyPage) View.VISIBLE else View.GONE

        // Resize and change-template availability are decided by Action, with a flag for whether
        // this is the pull-out page order. Change-template also needs canModifyPage.
        resizeButton.visibility = if (Action.RESIZE.isAvailable(project, restrictions, screen == Screen.PULL_OUT_PAGE_ORDER))
            View.VISIBLE else View.GONE

        changeTemplateButton.visibility = if (
            Action.CHANGE_TEMPLATE.isAvailable(project, restrictions, screen == Screen.PULL_OUT_PAGE_ORDER) && canModifyPage
        ) View.VISIBLE else View.GONE

        animationButton.visibility = if (project.supportsAnimation && hasFunction("function_animation_file"))
            View.VISIBLE else View.GONE
    }

    /**
     * When modified is true, the project is cached first and uploaded only for non-members. The
     * server copy is then requested; a non-null copy replaces project and is cached without
     * upload. andDo runs whether or not a copy arrived.
     */
    fun updateProject(modified: Boolean = false, andDo: (() -> Unit)? = null) {
        if (modified)
            cacheProject(activity, project, updateCount = false, upload = !isCompanyMember())

        refreshProject(activity, project.projectId) { updated ->
            if (updated != null) {
                project = updated
                arguments?.putString("argProject", project.toJsonString())
                cacheProject(activity, project, upload = false)
            }

            andDo?.invoke()
        }
    }

    /**
     * A valid position opens the animation editor unless a request is in progress, in which case
     * nothing happens. An invalid position selects the first page instead.
     */
    fun onPageAnimation() {
        breadcrumb("PageOrder onPageAnimation: $currentPosition")

        if (currentPosition >= 0 && project.pages.size > currentPosition) {
            if (progress?.visibility == View.VISIBLE) return
            openAnimation(currentPosition)
            return
        }

        onPageSelect(0, true)
    }

    /**
     * The editor is told to move to this page's design id once loaded and to show the animation.
     * Any running editor is told to close before the new one starts with request code 9100.
     */
    open fun openAnimation(position: Int) {
        val activity = activity
        inEditor = activity != null && activity !is ContainerActivity

        val js = "AppBridge.editor.call('page', 'move_to', {'design_id': " + items[position].id + "} )"
        val intent = intentFor<DesignEditorActivity>(
            "argProject" to project.toJsonString(),
            "argEditorCurrentPage" to position + 1,
            "argOnEditorLoadedJsStringToRun" to js,
            "cmdShowAnimation" to true
        ) ?: return

        CommandEvent("cmdDestroyEditor").post()
        prepareEditorLaunch()
        startActivityForResult(intent, 9100, null)
    }

    /**
     * After confirmation, the picker flow depends on the host. A template that allows changes
     * passes the restrictions and the template, with argShowSet true for members. A non-member
     * without such a template gets the plain picker. A member whose template does not allow
     * changes gets no picker at all.
     */
    fun onPageChangeTemplate() {
        if (progress?.visibility == View.VISIBLE) return

        alertCompat(
            R.string.changing_the_design_template_will_reset_your_changes_are_you_sure_q,
            R.string.change_template_q
        ) {
            breadcrumb("PageOrder onPageChangeTemplate: $currentPosition")

            positiveButton(R.string.change_template) {
                breadcrumb("PageOrder: Change template reset msg confirmed")

                val flow = if (activity is ContainerActivity) PickTemplateFlow.CHANGE_TEMPLATE
                else PickTemplateFlow.EDITOR_CHANGE_TEMPLATE

                if (restrictedTemplate?.allowsChanges == true) {
                    intentFor<PickTemplateActivity>(
                        "argProject" to project.toJsonString(),
                        "argEditorCurrentPage" to args.getInt("argEditorCurrentPage"),
                        "index" to currentPosition,
                        "argRestrictions" to restrictions.toString(),
                        "argRestrictedTemplate" to restrictedTemplate!!.toJson(),
                        "argShowSet" to isCompanyMember(),
                        "argPickTemplateFlowType" to flow
                    )?.let { startActivityForResult(it, 9100) }
                } else if (!isCompanyMember()) {
                    intentFor<PickTemplateActivity>(
                        "argProject" to project.toJsonString(),
                        "argEditorCurrentPage" to args.getInt("argEditorCurrentPage"),
                        "index" to currentPosition,
                        "argPickTemplateFlowType" to flow
                    )?.let { startActivityForResult(it, 9100) }
                }
            }

            noButton { breadcrumb("PageOrder: Change template reset msg pressed no") }
        }.showCompat()
    }

    /**
     * With one page left, the whole project is deleted right away without the confirmation dialog.
     * Otherwise the page at currentPosition when the user confirms is passed to deleteDesign, with
     * the progress indicator shown.
     */
    fun onPageDelete() {
        breadcrumb("PageOrder onPageDelete: $currentPosition")
        logDebug("ON PAGE DELETE: $currentPosition")

        if (currentPosition >= 0 && project.pages.size > currentPosition) {
            if (project.pages.size <= 1) {
                project.delete(toolbarActivity!!)
                return
            }

            if (progress?.visibility == View.VISIBLE) return

            alertCompat(
                R.string.are_you_sure_you_would_like_to_delete_this_design_q,
                R.string.delete_design_q
            ) {
                positiveButton(R.string.action_delete) {
                    items.getOrNull(currentPosition)?.let { page ->
                        launchChecked {
                            setProgressVisibility(View.VISIBLE)
                            deleteDesign(page)
                        }
                    }
                }

                noButton { }
            }.showCompat()
            return
        }

        onPageSelect(0, true)
    }

    /**
     * Nothing is asked before duplicating; the page at currentPosition is passed to
     * duplicateDesign with the progress indicator shown. An invalid position selects the first
     * page instead.
     */
    fun onPageDuplicate() {
        breadcrumb("PageOrder onPageDuplicate: $currentPosition")

        if (currentPosition >= 0 && project.pages.size > currentPosition) {
            if (progress?.visibility == View.VISIBLE) return

            items.getOrNull(currentPosition)?.let { page ->
                launchChecked {
                    setProgressVisibility(View.VISIBLE)
                    duplicateDesign(page)
                }
            }
            return
        }

        onPageSelect(0, true)
    }

    /**
     * The resize screen receives the one-based page number and request code 9102, whose successful
     * result closes this screen unless the host is a ContainerActivity.
     */
    fun onPageResize() {
        breadcrumb("PageOrder onPageResize: $currentPosition")

        if (currentPosition >= 0 && project.pages.size > currentPosition) {
            if (progress?.visibility == View.VISIBLE) return

            intentFor<ResizeActivity>(
                "argProject" to project.toJsonString(),
                "argEditorCurrentPage" to currentPosition + 1
            )?.let { startActivityForResult(it, 9102) }
            return
        }

        onPageSelect(0, true)
    }

    /**
     * The checks run inside the coroutine: no request in progress and a valid page. PDF projects
     * open in the PDF viewer. Other projects open in the editor at this page's design id.
     */
    fun onPageOpen(position: Int = currentPosition) {
        breadcrumb("PageOrder onPageOpen: $position")

        launchChecked {
            if (progress?.visibility != View.VISIBLE && position >= 0 && project.pages.size > position) {
                if (project.isPdf) {
                    toolbarActivity?.openPdf(project, "page_order_screen")
                } else if (position < items.size) {
                    val activity = activity
                    inEditor = activity != null && activity !is ContainerActivity

                    val js = "AppBridge.editor.call('page', 'move_to', {'design_id': " + items[position].id + "} )"
                    val intent = intentFor<DesignEditorActivity>(
                        "argProject" to project.toJsonString(),
                        "argEditorCurrentPage" to position + 1,
                        "argOnEditorLoadedJsStringToRun" to js
                    ) ?: return@launchChecked

                    // A ContainerActivity host closes any running editor and starts a new one for
                    // a result. Any other host brings an existing editor to the front with
                    // REORDER_TO_FRONT and SINGLE_TOP.
                    if (this@PageOrder.activity is ContainerActivity) {
                        CommandEvent("cmdDestroyEditor").post()
                        prepareEditorLaunch()
                        startActivityForResult(intent, 9100, null)
                    } else {
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    }
                }
            }
        }
    }

    /**
     * The default inserts after the selected page, and the append item passes -1. Restricted
     * projects without loaded restrictions and requests in progress are ignored. Members whose
     * template does not allow changes get nothing, and the progress indicator is not shown for
     * them.
     */
    fun onPageAdd(position: Int = currentPosition + 1) {
        if (project.isRestricted && restrictions.length() <= 0) return
        if (progress?.visibility == View.VISIBLE) return

        launchChecked {
            if (restrictedTemplate?.allowsChanges == true && isCompanyMember()) {
                setProgressVisibility(View.VISIBLE)

                // A position past the last page becomes -1. For example, with 3 pages and position
                // 3, the picker receives index -1.
                val index = if (position >= 0 && project.pages.size > position) position else -1

                intentFor<PickTemplateActivity>(
                    "index" to index,
                    "argProject" to project.toJsonString(),
                    "argRestrictions" to restrictions.toString(),
                    "argRestrictedTemplate" to restrictedTemplate!!.toJson(),
                    "argShowSet" to true,
                    "argPickTemplateFlowType" to if (activity is ContainerActivity) PickTemplateFlow.ADD_PAGE
                    else PickTemplateFlow.EDITOR_ADD_PAGE
                )?.let { startActivityForResult(it, 9100) }
            } else if (!isCompanyMember()) {
                setProgressVisibility(View.VISIBLE)

                // The new design copies the size of the last page when position is negative;
                // otherwise it copies the selected page, not the page at position.
                val page = if (position < 0) project.pages.last() else project.pages[currentPosition]
                // page_number is one-based and is sent only for a valid position. For example,
                // with page 0 selected among 3 pages, position 1 gives 'page_number': 2, while -1
                // sends no page_number.
                val pageNumber = if (position >= 0 && project.pages.size > position) "'page_number': ${position + 1}, " else ""
                val js = "AppBridge.project.call('design', 'add', { $pageNumber'size' : {'width': ${page.width}, " +
                        "'height': ${page.height}, 'unit': '${page.unit}'} });"

                val intent = intentFor<DesignEditorActivity>(
                    "argProject" to project.toJsonString(),
                    "argEditorCurrentPage" to currentPosition + 1,
                    "argPreviewBlankSize" to Size(page.width, page.height).toJson(),
                    "argKeepPageOrderOpen" to true,
                    "argOnEditorLoadedJsStringToRun" to js
                ) ?: return@launchChecked

                startActivityForResult(
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP), 9100
                )
            }
        }
    }

    /**
     * Invalid positions and a fragment that is no longer alive return early. currentPosition is
     * updated before the page is read, so even an items lookup that returns null leaves the new
     * position in place.
     */
    fun onPageSelect(position: Int = currentPosition, userAction: Boolean = false) {
        breadcrumb("PageOrder onPageSelect: $position")

        if (position < 0 || project.pages.size <= position || !isAlive) return

        val previousPosition = currentPosition
        currentPosition = position

        val page = items.getOrNull(position) ?: return
        val product = project.printProduct

        pageFormatText.text = page.formatLabel(project, true)
        pageText.text = fromHtml(project.pageDescription(position, product))
        statusText.visibility = View.GONE

        // Applied to every request for the large preview: caching is turned off when the project
        // skips the image cache, the product transform and 6dp rounded corners are added, and the
        // image is fitted within half the screen width in landscape or half the height in
        // portrait. A page whose on-the-fly preview is ready gets a blank placeholder shaped by
        // its own width and height.
        val modifier: Recycler<Page>.(RequestCreator) -> Unit = { creator ->
            if (project.skipsImageCache)
                creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

            product?.transform(creator, position)
            creator.transform(RoundedCornersTransformation(dp(6)))

            val size = creator.resizeWithin(
                if (this@PageOrder.isLandscape) displayMetrics.widthPixels / 2 else 0,
                if (this@PageOrder.isLandscape) 0 else displayMetrics.heightPixels / 2
            )

            if (selectedIds.contains(page.id)) {
                creator.setPlaceholder(
                    blankPlaceholder(this@PageOrder.activity, fitSize(page.width, page.height, size.x, size.y))
                )
            }
        }

        // The PDF callback holds the fragment only weakly and applies the modifier only while the
        // fragment is still alive.
        val reference = WeakReference(this)
        val url = page.imageUrl("/877/", project)

        if (project.isPdf) {
            activity?.loadPdfPage(
                project, position, pageImage,
                scope = lifecycleScope,
                isRelevant = { position == currentPosition }
            ) { creator, _ ->
                val order = reference.get()
                if (order != null && order.isAlive) modifier(order, creator)
            }
        } else {
            // Loading falls back in stages: first the page URL, then the operation URL if it
            // differs, in which case a working fallback is remembered with cacheFallbackUrl. If
            // both fail, and the page has no ready on-the-fly preview and is still selected, a
            // status message is shown and the image is regenerated.
            loadImage(url, pageImage, target = this, modification = modifier) { loaded ->
                if (!loaded) {
                    val fallbackUrl = page.imageUrl("/877/", fromOperation = true).takeIf { it != url }

                    loadImage(fallbackUrl, pageImage, target = this, modification = modifier) { fallbackLoaded ->
                        if (fallbackLoaded && fallbackUrl != null) {
                            cacheFallbackUrl(activity, url, fallbackUrl)
                        } else if (!selectedIds.contains(page.id) && currentPosition == position && isAlive) {
                            checkConnection { online ->
                                if (position == currentPosition) {
                                    // Only the page the editor reported as current uses its
                                    // preview URL; for example, "argEditorCurrentPage" 2 matches
                                    // position 1.
                                    val previewUrl = if (position == args.getInt("argEditorCurrentPage") - 1)
                                        args.getString("argPreviewUrl") else null

                                    if (!previewUrl.isNullOrEmpty()) {
                                        loadImage(previewUrl, pageImage, modification = modifier)
                                        // A black shadow and white text keep the status readable
                                        // over a loaded preview. Without one, the shadow is
                                        // cleared and the default text color is used.
                                        statusText.setShadowLayer(4f, 0f, 0f, Color.BLACK)
                                        statusText.applyTextColor(Color.WHITE)
                                    } else {
                                        statusText.setShadowLayer(0f, 0f, 0f, Color.WHITE)
                                        statusText.applyTextColor(defaultTextColor(activity))
                                    }

                                    statusText.setTextRes(
                                        if (online) R.string.generating_design_preview
                                        else R.string.please_check_your_connection
                                    )
                                    statusText.fadeIn()

                                    // The page image is regenerated with the one-based page
                                    // number, unless the activity is already gone.
                                    project.regeneratePageImage(activity ?: return@checkConnection, position + 1, page, "/877/")
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!inEditor) updateButtons(userAction)

        // Rebinds the new selection, and the previous one only when it differs, so the selection
        // box and icon move.
        notifyItemChanged(position)
        if (position != previousPosition) notifyItemChanged(previousPosition)

        scrollToPosition(toAdapterPosition(position))
    }

    /**
     * The deletion counts as successful when the body's status is "success", the response is 204,
     * or the response is 404. The page is removed from both project.pages and the adapter before
     * the selection is repaired.
     */
    open fun deleteDesign(page: Page) {
        FirestarterK(
            path = String.format("business/projects/%1\$s/pages/%2\$s", project.projectId, page.id),
            url = ApiUrls.baseUrl,
            method = MethodType.DELETE
        ) { result: ApiResult<JSONObject> ->
            if (result.result?.optString("status") != "success" && result.status != 204 && result.status != 404) {
                showError()
            } else {
                val index = items.indexOf(page)
                project.pages.remove(page)
                remove(index)

                // With 4 pages, deleting index 1 leaves 3, and currentPosition 1 now selects the
                // former third page. Deleting index 3 leaves 3 pages, so index 2 is selected.
                if (index < project.pages.size) onPageSelect()
                else if (index > 0) onPageSelect(index - 1, true)
                else onPageSelect(0, true)

                updateProject(true)
            }

            setProgressVisibility(View.GONE)
        }
    }

    /**
     * The new page is a clone of the original made before the request; only its id is taken from
     * the response. It is inserted right after the original.
     */
    open fun duplicateDesign(page: Page) {
        val body = jsonObject().put("based_on", page.id).toRequestBody()
        val newPage = page.clone()

        FirestarterK(
            path = String.format("business/projects/%s/pages", project.projectId),
            url = ApiUrls.baseUrl,
            body = body
        ) { result: ApiResult<JSONObject> ->
            val json = result.result

            // Fails when there is no body or the body has neither "id" nor "design_id"; "id" takes
            // precedence when both are present.
            if (json == null || !json.has("id") && !json.has("design_id")) {
                showError()
                setProgressVisibility(View.GONE)
                return@FirestarterK
            }

            var index = items.indexOf(page) + 1
            newPage.id = if (json.has("id")) json.getLong("id") else json.getLong("design_id")

            // Clamps the insert position so it never passes the end of project.pages, keeping
            // project.pages and items aligned.
            if (index > project.pages.size) index = project.pages.size

            project.pages.add(index, newPage)
            add(index, newPage)
            onPageSelect(index, true)
            updateProject(true)
            setProgressVisibility(View.GONE)
        }
    }

    /**
     * For 9100 and 9102, a successful result finishes a ContainerActivity host. Elsewhere, a
     * successful resize closes this screen. Every other case, including a successful 9100 outside
     * a ContainerActivity and any cancel, just hides the progress indicator.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 9100 || requestCode == 9102) {
            if (resultCode == Activity.RESULT_OK && activity is ContainerActivity)
                activity?.finish()
            else if (resultCode == Activity.RESULT_OK && requestCode == 9102)
                close()
            else
                setProgressVisibility(View.GONE)
        }
    }

    override fun onResume() {
        super.onResume()

        if (!inEditor) updateButtons(fromOnResume = true)
    }

    /**
     * Saves under the same keys onCreate reads first, so the selection and the loaded template
     * survive recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", currentPosition)
        restrictedTemplate?.let { outState.putJson("argRestrictedTemplate", it) }
    }

    override fun onEventMainThread(event: CommandEvent) {
        super.onEventMainThread(event)

        // cmdUpdateCurrentPage stores the editor's one-based page and preview URL for matching
        // projects. With flag true it also selects that page, so 3 selects position 2.
        when (event.command) {
            "cmdUpdateCurrentPage" -> {
                if (event.project == project) {
                    val page = event.number
                    arguments?.putInt("argEditorCurrentPage", page)
                    arguments?.putString("argPreviewUrl", event.text)

                    if (event.flag == true) onPageSelect(page - 1)
                }
            }

            "cmdDeleteProject" -> {
                if (event.project == project) close()
            }

            "cmdHidePageOrderProgress" -> setProgressVisibility(View.GONE)

            "cmdOnTheFlyJpegIsNowThere" -> {
                // event.text holds the project id. A false flag marks the page's on-the-fly
                // preview as ready, its thumbnail is rebound, and the large preview reloads if it
                // is the selected page.
                if (event.text == project.projectId) {
                    val index = items.indexOfFirst { event.id == it.id }

                    if (index > -1) {
                        if (event.flag == false) selectedIds.add(event.id as Long)

                        notifyItemChanged(index)

                        if (index == currentPosition && isAlive) onPageSelect()
                    }
                }
            }

            "cmdUpdateProjectInPageOrder" -> {
                if (event.project == project) {
                    // The event's project replaces the current one and the list is redrawn from
                    // it.
                    project = event.project!!
                    arguments?.putString("argProject", project.toJsonString())
                    refreshFromCache()
                }
            }

            else -> toolbarActivity?.handleCommand(event)
        }
    }

    /**
     * Unrestricted projects have every function. Restricted ones need loaded restrictions and the
     * inherited check as well, because && binds tighter than ||.
     */
    override fun hasFunction(function: String): Boolean =
        !project.isRestricted || restrictions.length() > 0 && super.hasFunction(function)

    /**
     * An incomplete project is refreshed first, and the handler then runs once more. If the
     * project is still incomplete, the error is shown. A complete project opens the viewer with
     * "first_page" set to the zero-based current page.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.fullscreen) {
            if (project.isIncomplete) {
                setProgressVisibility(View.VISIBLE)

                updateProject(andDo = {
                    setProgressVisibility(View.GONE)

                    if (project.isIncomplete) showError()
                    else onOptionsItemSelected(item)
                })
            } else {
                intentFor<ViewerActivity>(
                    "argProject" to project.toJsonString(),
                    "argRestrictions" to restrictions.toString(),
                    "argFullscreen" to true,
                    "first_page" to currentPosition
                )?.let { startActivity(it) }
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Represents the blank last item. Tapping it adds with position -1, which sends index -1 to
     * the picker or adds a design sized like the last page without a page number.
     */
    inner class AppendViewHolder(v: View) : ItemViewHolder(v, false) {
        init {
            pageOrder.button.appendPage.set(v)
            v.setOnClickListener { onPageAdd(-1) }
        }

        override fun bind(position: Int, item: Page) {}
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val previewFrame: CardView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<CardView>(R.id.flPreview) }
        private val pageImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivPage) }
        private val pageText: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvPage) }
        private val selectedIcon: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.ivSelected) }
        private val selectionBox: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.vSelectionBox) }

        /**
         * Captured once at creation so every bind can restore it; a successful or on-the-fly load
         * then clears the background to 0.
         */
        private val defaultCardColor: ColorStateList = previewFrame.cardBackgroundColor

        /**
         * Only the first holder created while showcasePending is set schedules the showcase, and
         * it clears the flag right away so later holders do not schedule it again.
         */
        init {
            if (showcasePending) {
                showcasePending = false

                onLaidOutInRecycler(v) {
                    showShowcase(
                        showcaseTarget(R.string.long_press_and_drag_a_design_to_change_the_page_order),
                        R.string.prefsShowcasePageOrder,
                        onlyOnce = true,
                        dismissible = true
                    )
                }
            }
        }

        /**
         * The selection marks follow isItemSelected, so they move when onPageSelect rebinds the
         * old and new positions.
         */
        override fun bind(position: Int, item: Page) {
            val selected = isItemSelected(position)
            val product = project.printProduct

            selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
            selectionBox.visibility = if (selected) View.VISIBLE else View.GONE

            whenBound(position) {
                // The onTheFly flag is forwarded to applyPageStyle along with 12dp corners, after
                // the same cache and product rules as the large preview.
                val modifier: Recycler<Page>.(RequestCreator, Boolean) -> Unit = { creator, onTheFly ->
                    if (project.skipsImageCache)
                        creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                    product?.transform(creator, position, true)
                    creator.applyPageStyle(item, this, cornerRadius = dp(12), onTheFly = onTheFly)
                }

                previewFrame.setCardBackgroundColor(defaultCardColor)

                if (project.isPdf) {
                    activity?.loadPdfPage(
                        project, position, pageImage,
                        renderSize = RenderSize.SMALL,
                        isRelevant = { position == itemPosition }
                    ) { creator, onTheFly ->
                        val order = recycler as? PageOrder
                        if (order != null && order.isAlive) modifier(order, creator, onTheFly)
                    }
                } else {
                    val url = item.imageUrl("/344/", project)

                    // Passes whether this item's on-the-fly preview is ready as the onTheFly flag.
                    val thumbModifier: Recycler<Page>.(RequestCreator) -> Unit = { creator ->
                        modifier(this@PageOrder, creator, (this as PageOrder).selectedIds.contains(item.id))
                    }

                    // Every callback first checks that the holder still shows the same position,
                    // so a recycled holder is not changed by an old load. A ready on-the-fly
                    // preview clears the background even when loading failed.
                    this.loadImage(url, pageImage, target = this, modification = thumbModifier) { loaded ->
                        if ((loaded || (recycler as? PageOrder)?.selectedIds?.contains(item.id) == true) &&
                            itemPosition == position
                        ) {
                            previewFrame.setCardBackgroundColor(0)
                        } else if (!loaded && itemPosition == position) {
                            val fallbackUrl = item.imageUrl("/344/", fromOperation = true).takeIf { it != url }

                            this.loadImage(fallbackUrl, pageImage, target = this, modification = thumbModifier) { fallbackLoaded ->
                                if (fallbackLoaded && fallbackUrl != null) {
                                    cacheFallbackUrl(recycler?.hostActivity, url, fallbackUrl)
                                } else if (itemPosition == position) {
                                    this@PageOrder.checkConnection { online ->
                                        if (position == itemPosition) {
                                            val order = recycler as? PageOrder

                                            if (order != null) {
                                                // The editor's preview URL is used only for the
                                                // editor's current page, and only when online;
                                                // regeneration is requested in either case.
                                                if (position == order.args.getInt("argEditorCurrentPage") - 1 && online) {
                                                    val previewUrl = order.args.getString("argPreviewUrl")

                                                    if (!previewUrl.isNullOrEmpty())
                                                        order.loadImage(previewUrl, this@ViewHolder.pageImage, target = order, modification = thumbModifier)
                                                }

                                                order.project.regeneratePageImage(
                                                    order.hostActivity ?: return@checkConnection, position + 1, item, "/344/"
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            pageText.text = fromHtml(project.pageDescription(position, product))
        }

        /**
         * Cancels the preview work for this one-based page when the holder is unbound.
         */
        override fun unbind(position: Int, item: Page) {
            project.cancelPreview(position + 1, item, "/344/")
        }
    }

    /**
     * Pages can be dragged in any direction, and swiping is disabled. While dragging, items move
     * live through moveItem. clearView then commits the move from the first source to the last
     * target.
     */
    inner class DragAndDrop : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
    ) {
        var dragStartPosition = -1
        var dragEndPosition = -1

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // Any failure except cancellation is logged and shown as an error toast, and
            // cancellation is rethrown. The reset and scale-back below run in every case.
            val error = try {
                super.clearView(recyclerView, viewHolder)

                val from = toDataPosition(dragStartPosition)
                val to = toDataPosition(dragEndPosition)

                // Nothing is sent when the page ended where it started or either position is not a
                // data position. For example, a release without any move leaves both at -1.
                if (from != to && from > -1 && to > -1) {
                    Analytics.logEvent("Drag and drop pages")
                    setProgressVisibility(View.VISIBLE)

                    // The move is made in both lists, and the full page id order is sent. For
                    // example, dragging from 0 to 2 turns [A,B,C] into [B,C,A]; a failure moves A
                    // back from 2 to 0 and redraws.
                    project.pages.add(to, project.pages.removeAt(from))
                    items.add(to, items.removeAt(from))

                    val pages = JSONArray()
                    for (page in project.pages) pages.put(jsonObject().put("id", page.id))
                    val data = jsonObject().put("pages", pages)

                    FirestarterK(
                        path = String.format("business/projects/%s", project.projectId),
                        url = ApiUrls.baseUrl,
                        body = data.toRequestBody(),
                        method = MethodType.PATCH
                    ) { result: ApiResult<JSONObject> ->
                        if (result.result != null) {
                            updateProject(true)
                        } else {
                            // Restore the previous order
                            project.pages.add(from, project.pages.removeAt(to))
                            items.add(from, items.removeAt(to))
                            refreshFromCache()
                            showError()
                        }

                        setProgressVisibility(View.GONE)
                    }
                }

                null
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                logThrowable(Log.ERROR, t)
                t
            }

            if (error != null) toast(R.string.error)

            // Cleared so the next drag starts fresh.
            dragStartPosition = -1
            dragEndPosition = -1

            // Undoes the 1.2 scale applied when the drag began in onSelectedChanged.
            viewHolder.itemView.animate().setDuration(100L).scaleX(1f).scaleY(1f)
        }

        /**
         * Only page holders can be dragged; the append item has no drag directions.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (viewHolder is ViewHolder) super.getDragDirs(recyclerView, viewHolder) else 0

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Moves are refused while progress is visible, for example while a previous reorder is
            // still being saved.
            if (progress?.visibility == View.VISIBLE) return false

            val from = viewHolder.adapterPosition
            val to = target.adapterPosition

            // Only the first move of a drag records the start, so dragStartPosition stays at the
            // original position however many swaps follow.
            if (dragStartPosition < 0) dragStartPosition = from

            // Swaps happen only between page holders, so nothing can be dropped onto the append
            // item, and the end position is not updated by such attempts.
            if (viewHolder is ViewHolder && target is ViewHolder) {
                dragEndPosition = to
                moveItem(from, to)
                return true
            }

            return false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                viewHolder.itemView.animate().setDuration(100L).scaleX(1.2f).scaleY(1.2f)
        }

        /**
         * Swiping is disabled in the constructor, so there is nothing to handle here.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    internal suspend fun checkConfig() {
        if (!configRepository.loadConfig()) throw IllegalStateException("Error loading config")
    }

    /**
     * When the formats are missing, only the formats are loaded. When they exist, the missing
     * piece must have been the standard sizes, so those are loaded instead. Either failure throws.
     */
    internal suspend fun checkFormats(formatsLoaded: Boolean) {
        if (formatsLoaded) return

        if (formatsRepository.getFormats().isEmpty()) {
            if (!formatsRepository.loadFormats().success) throw IllegalStateException("Error loading formats")
        } else if (!sizeRepository.loadStandardSizes().success) {
            throw IllegalStateException("Error loading standard sizes")
        }
    }

    /**
     * Loads the additional format set by its key and throws on failure; it is skipped when nothing
     * was missing.
     */
    internal suspend fun checkMoreFormats(moreFormatsLoaded: Boolean) {
        if (moreFormatsLoaded) return
        if (!formatsRepository.loadFormats("dorderio").success) throw IllegalStateException("Error loading more formats")
    }

    /** The pages are loaded: they are shown and the buttons set for the current page. */
    fun updateAfterLoad() {
        refreshFromCache()
        updateButtons()
    }

    fun shouldShowPageOrder() = shouldShowPageOrder

    companion object {
        /**
         * Distinct from view type 0 used for normal pages and -3 used for hidden pages.
         */
        const val VIEW_TYPE_ADD = 1
    }
}
