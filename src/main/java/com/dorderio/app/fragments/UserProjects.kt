package com.dorderio.app.fragments

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.tour.FilePickRequest
import com.dorderio.app.fragments.tour.PdfEditingEntryPoint
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.ConvertToPdfService
import com.google.android.material.tabs.TabLayout
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.annotation.StringRes
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ProjectViewHolder
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Folder
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.pageState
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.emptyJson
import com.dorderio.app.utilities.jsonBody
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import android.view.View
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.parseProject
import com.dorderio.app.utilities.projectsLoadedAt
import com.solrelix.dorderio.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's own projects: his designs, read from the back-end page by page in the folder that he
 * has open; an action mode picks projects from the list.
 */
open class UserProjects : Projects(), ActionMode.Callback {
    override val screen: Screen get() = Screen.USER_PROJECTS

    override val projectsScreen: Screen get() = screen

    /** The message that the empty list shows. */
    open val emptyMessage: Int get() = R.string.no_results

    override val emptyMessageRes: Int get() = emptyMessage

    /** The folder whose projects the list shows; 0 for the top level. */
    var folderId: Long = Folder.currentId()

    /** The action mode in which projects are picked, while it is open. */
    var actionMode: ActionMode? = null

    /** The picked positions, in the order in which they were picked. */
    val selectedPositions: MutableList<Int> = ArrayList()

    /** Positions of listed projects by id, found by [findProject]; cleared when positions shift. */
    val itemCache: MutableMap<String, Int> = HashMap()

    /** What the toolbar's search filters the list by. */
    var searchQuery: String = ""

    /** The export format that waits for a project; the same value as [pendingExportFormat]. */
    var exportFormat: ExportFormat?
        get() = pendingExportFormat
        set(value) {
            pendingExportFormat = value
        }

    open val isInMultiSelect: Boolean get() = selectionMode == ProjectViewHolder.SelectionMode.MULTI

    /** Whether the list asks for a next page when the user nears its end. */
    open val canLoadMore: Boolean get() = true

    /** True once the last page is in. */
    val reachedEnd: Boolean get() = noMorePages()

    open val supportsActionMode: Boolean get() = false

    open val showsFolders: Boolean get() = true

    open val canOpen: Boolean get() = true

    open val canPullRefresh: Boolean get() = true

    /** The feed name that the analytics of exports and imports started here carry. */
    open val sourceTag: String get() = defaultSourceTag

    val defaultSourceTag: String get() = feedKey

    /** The projects that the list shows: the cached ones of its feed, filtered by [searchQuery]. */
    open val displayedProjects: List<ProjectItem>
        get() = Cache.projects[cacheKey].orEmpty().filter { searchQuery.isEmpty() || (it as? Project)?.title?.contains(searchQuery, true) == true }

    open val shouldShowAds: Boolean get() = true

    override val feedKey: String get() = "designs"

    /** One feed per folder, and per user for another user's projects. */
    override fun cacheKey(): String = (this as? UserProfile)?.let { "${screen.name}_${it.userId}" } ?: "${screen.name}_${folderId}"

    override fun usesPagination() = canLoadMore

    override fun supportsSwipeRefresh() = canPullRefresh

    override fun adsEnabled() = shouldShowAds && super.adsEnabled()

    override fun cachedItems(): List<ProjectItem> = displayedProjects

    override fun createProject(dataKey: String, joProject: JSONObject): Project? = parseProject(joProject)

    /** The back-end path of the feed's page [nextPage]: another user's projects for a profile, else the user's designs. */
    open fun feedPath(nextPage: Int): String = (this as? UserProfile)?.let { String.format("friends/getprojectsforapp/%s/%s", nextPage, it.userId) } ?:
        String.format("brand/companies/%s/designs?folder=%s&nextpage=%s", userCompanyId(), folderId, nextPage)

    /** Loads the first page with [refresh], else the next one, from [feedPath]. */
    override fun fetchItems(refresh: Boolean) {
        val dataKey = cacheKey
        val nextPage = if (refresh) 0 else pageState.nextPage
        FirestarterK<JSONObject>(this, feedPath(nextPage)) { response ->
            val result = response.result
            // Nothing under the feed's path ("not found") is a feed without projects.
            if (result == null && response.status == 404) {
                pageState.nextPage = 0
                handleProjectsLoaded(refresh, dataKey, JSONArray())
                return@FirestarterK
            }
            if (result == null) {
                finishPageLoad()
                if (refresh) toastError()
                return@FirestarterK
            }
            projectsLoadedAt = SystemClock.elapsedRealtime()
            // 0 means no further page.
            pageState.nextPage = result.optInt("nextpage", 0)
            // Another user's feed also brings his profile and whether the user follows him.
            val profile = this as? UserProfile
            if (profile != null && result.has("profile")) {
                Cache.profiles[profile.userId] = result
                (this as? FriendProjects)?.applyResult(result)
            }
            handleProjectsLoaded(refresh, dataKey, result.optJSONArray("data"))
        }
    }

    /** Loads the next page, or the first one when the list is empty. */
    open fun fetchItems() = fetchItems(items.isEmpty())

    /** Called with the list's items each time a page is shown. */
    open fun onData(items: Collection<ProjectItem>?) {}

    override fun onPageLoaded() {
        super.onPageLoaded()
        onData(items)
    }

    /** Reloads the list from the back-end, from the first page with [refresh]. */
    open fun refresh(refresh: Boolean) = if (refresh) refreshFromNetwork() else fetchItems(false)

    /** Redraws the rows; with [clearPrevious], shows the feed's projects anew in place of the current rows. */
    fun refreshData(clearPrevious: Boolean = false) {
        if (clearPrevious) {
            itemCache.clear()
            replaceItems(displayedProjects)
        } else
            notifyDataSetChanged(false)
    }

    /** Shows the projects whose titles contain [query]. */
    fun search(query: String) {
        searchQuery = query
        refreshData(clearPrevious = true)
    }

    fun clearSearch() = search("")

    /** Redraws the row at [position]. */
    fun refreshItem(position: Int) {
        if (position in items.indices) notifyItemChanged(position)
    }

    /** Redraws the folder rows above the projects. */
    open fun updateFolderViews() {
        if (showsFolders) refreshData()
    }

    /** The listed project whose id or parent id is [parentId] and that is stored as [isLocal] says. */
    fun findProject(parentId: String?, isLocal: Boolean): Project? {
        val key = parentId ?: return null
        itemCache[key]?.let { (items.getOrNull(it) as? Project)?.takeIf { p -> p.isLocal == isLocal && (p.id == key || p.parentId == key) }?.let { p -> return p } }
        val position = items.indexOfFirst { it is Project && it.isLocal == isLocal && (it.id == key || it.parentId == key) }
        if (position == -1) return null
        itemCache[key] = position
        return items[position] as Project
    }

    fun isIdle() = isIdle

    /** Called once the list's views are set up. */
    open fun onViewCreated(savedInstanceState: Bundle?) {}

    open fun setupAnimatedPreview() = resetAnimations()

    override fun onViewsCreated(savedInstanceState: Bundle?) {
        super.onViewsCreated(savedInstanceState)
        // A project dragged over the list scrolls it and can be dropped on a folder of the folders row.
        if (foldersShown) recyclerView.setOnDragListener(FolderDropAndScrollOnDragListener(this))
        onViewCreated(savedInstanceState)
    }

    /** Merges [project] with others picked in the PDF list. */
    open fun startMergeFor(project: Project) = mergePdfs(project)

    /** Handles a press on the row at [position]; true when it is consumed. */
    open fun cellPress(position: Int, project: ProjectItem): Boolean = false

    override fun handleItemClick(position: Int, item: ProjectItem) = cellPress(position, item)

    /** Opens [project], the default for a press that [cellPress] does not consume. */
    open fun onProjectSelected(project: ProjectItem) = cellEditPress(project)

    fun editProject(project: ProjectItem) = cellEditPress(project)

    /** Hands [project] to the screen that asked for one, and closes. */
    fun selectProject(project: ProjectItem) {
        CommandEvent("cmdProjectSelected", project = project as? Project, data = project).send()
        close()
    }

    override fun getSelectionNumber(position: Int): Int? = null

    /** Shows the message [res], in [color] when one is given. */
    fun toast(@StringRes res: Int, color: Int? = null) {
        val context = context ?: return
        val text = SpannableString(context.getString(res))
        if (color != null) text.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** Asks the user to confirm [action] on [project]; once he does, the PDF tool applies it and [onStarted] is called. */
    fun confirmSecurityAction(action: SecurityAction, project: Project, onStarted: () -> Unit) {
        val context = context ?: return
        val screen: Fragment = this
        AlertDialog.Builder(context)
            .setTitle(action.displayName)
            .setMessage(project.title)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                object : PdfEditingEntryPoint {
                    override val fragment: Fragment = screen
                    override val source: String = "security"
                    override var pendingFormat: ConvertToPdfService.Format? = null
                    override var pendingPosition: Int? = null
                    override var resumeRetry = false
                    override var pendingEdit = false
                    override var refreshPending = false
                    override val tabsView: TabLayout? = null
                    override val folderId: Long? = project.folderId
                }.applySecurity(action, project)
                onStarted()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Lets the user pick a PDF from the device; the picker answers "cmdFileSelected" with this screen's hash code. */
    fun pdf() {
        if (!isAdded) return
        childFragmentManager.beginTransaction()
            .add(FilePickRequest().apply { arguments = Bundle().apply { putString("mimeType", "application/pdf"); putInt("requestId", this@UserProjects.hashCode()) } }, "filePick")
            .commitAllowingStateLoss()
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        actionMode = mode
        return supportsActionMode
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

    override fun onDestroyActionMode(mode: ActionMode?) {
        actionMode = null
        toolbarActivity?.setInActionMode(false)
    }

    override fun onEventMainThread(event: CommandEvent) {
        val dragged = event.itemId as? Project
        if (event.command == "cmdUpdateParentIdOfElement" && foldersShown && dragged != null && dragged in items) {
            (event.parentId as? Long)?.let { moveToFolder(dragged, it) }
        } else if (event.command == "cmdOpenFolder" && showsFolders) {
            folderId = event.longValue
            userPrefs.edit().putLong(Folder.KEY_CURRENT_ID, folderId).apply()
            refreshData(clearPrevious = true)
            refreshFromNetwork()
        } else
            super.onEventMainThread(event)
    }

    override fun onDestroyView() {
        actionMode?.finish()
        super.onDestroyView()
    }

    /** Whether the list shows the user's folders in a row above his projects (not for another user's projects). */
    private val foldersShown: Boolean get() = showsFolders && this !is UserProfile

    override fun headerCount() = if (foldersShown) 1 else 0

    override fun isFullSpan(position: Int) = position < headerCount() || super.isFullSpan(position)

    override fun getItemViewType(position: Int): Int =
        if (position < headerCount()) FOLDERS_VIEW_TYPE else super.getItemViewType(position - headerCount())

    override fun layoutId(viewType: Int): Int = if (viewType == FOLDERS_VIEW_TYPE) R.layout.item_folders_row else super.layoutId(viewType)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectItem> =
        if (viewType == FOLDERS_VIEW_TYPE) ProjectFoldersViewHolder(this, v) else super.createViewHolder(v, viewType)

    /** The row that holds the folders screen above the projects. */
    class ProjectFoldersViewHolder(recycler: Recycler<ProjectItem>, v: View) : FoldersViewHolder<ProjectItem>(recycler, v) {
        override val folderScreen: Screen get() = Screen.PROJECT_FOLDERS

        override fun initFolderFragment(fragment: ScreenFragment): ScreenFragment = fragment
    }

    /**
     * Moves [project] into the folder [folderId]: the back-end keeps it there, and the project
     * leaves the list of the folder that showed it for that of its new folder.
     */
    fun moveToFolder(project: Project, folderId: Long) {
        if (project.folderId == folderId) return
        val path = String.format("brand/companies/%s/designs/%s", userCompanyId(), project.designId ?: project.id)
        FirestarterK(this, path, jsonBody(emptyJson().put("folder", folderId)), null, method = MethodType.PATCH) { response ->
            if (response.result == null) {
                toastError()
                return@FirestarterK
            }
            Cache.projects[cacheKey]?.remove(project)
            project.folderId = folderId
            Cache.projects["${screen.name}_$folderId"]?.add(0, project)
            val position = items.indexOf(project)
            if (position != -1) remove(position)
            updateEmptyState()
        }
    }

    companion object {
        /** The view type of the folders row. */
        const val FOLDERS_VIEW_TYPE = 7
    }
}
