/*
 * Shows the saved versions of one page of a project in a grid and lets the user apply one. When
 * `project.isRemote()` holds, a refresh first loads and saves the project's pages, then starts
 * again with the returned project. Otherwise it fetches that page's versions from the network and
 * passes them to the list. Tapping a version posts an apply command and reloads the list. Each row
 * loads a cover image built from the project type's URL template, then draws the page image into
 * it.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Project
import com.dorderio.app.model.Version
import com.dorderio.app.model.saveProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.loadPageImage
import com.dorderio.app.utilities.projectFromArguments
import com.dorderio.app.utilities.shouldSkipCredentials
import com.dorderio.app.utilities.showLoadFailure
import com.dorderio.app.utilities.test.versionHistory
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxFloat
import com.dorderio.core.base.postDelayed
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.util.ViewIdDelegate
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.fragmentArgs
import com.dorderio.core.util.logError
import com.dorderio.core.util.normalizeText
import com.dorderio.core.util.textOf

class PullOutHistory : LockableRecyclerScreenFragment<Version>() {

    override val screen: Screen = Screen.PULL_OUT_HISTORY

    private lateinit var project: Project

    /**
     * One-based page number. Both the refresh and `bind` read `pages[currentPage - 1]`, so the
     * value must lie between 1 and `pages.size`.
     */
    private var currentPage = 1

    private val titleView: TextView? by ViewIdDelegate<TextView>(this, R.id.tvTitle, true)

    override val emptyMessageRes = R.string.previous_versions_of_your_design_will_appear_here

    override fun refreshFromNetwork() {
        if (project.isRemote()) {
            // If the fragment has no activity, the refresh returns here without calling
            // `finishUpdate`. On success, the loaded project replaces the field and is saved
            // before the refresh runs again.
            project.loadPages(activity ?: return) { project ->
                if (project != null) {
                    this@PullOutHistory.project = project
                    activity.saveProject(project, updateLists = true)
                    refreshFromNetwork()
                } else {
                    showLoadFailure()
                    reloadItems()
                }
            }
        } else if (currentPage > project.pages.size) {
            Toaster.showMessage(this, R.string.terrible_failure)
            logError(Exception("Invalid current page for design history: $currentPage > ${project.pages.size}"))
            postDelayed(100L) { reloadItems() }
        } else {
            val pageId = project.pages[currentPage - 1].id

            FirestarterK<List<Version>>(
                lifecycleScope,
                endpoint = "business/projects/${project.remoteId}/pages/${pageId}/versions",
                env = ApiUrls.env,
                method = MethodType.GET,
                doNotAppendCredentials = shouldSkipCredentials()
            ) { result ->
                val availableVersions = result.result

                // A 204 response carries no body, so a null result with that status still counts
                // as success and shows an empty list. `finishUpdate` runs after both outcomes.
                if (availableVersions != null || result.status == 204) {
                    setItems(availableVersions ?: emptyList())
                } else {
                    showLoadFailure()
                }
                finishUpdate()
            }
        }
    }

    override val layoutId = R.layout.fragment_pull_out_history

    /**
     * Access is granted while the list is empty or when `project.isRemote()` holds.
     */
    override fun hasAccess() = items.isEmpty() || project.isRemote()

    override fun onItemClick(v: View, position: Int) {
        Analytics.track("Apply version")
        // The tapped version's id is the command's payload. The list reloads right after the
        // command is posted.
        CommandEvent("cmdApplyVersion", items[position].id).post()
        reloadItems()
    }

    override fun itemLayout(viewType: Int) = R.layout.item_version
    override fun isRefreshable() = true
    override val isLoadingEnabled = false

    /**
     * Column count depends on device and width. A narrow portrait phone gets 1 column, a wide
     * landscape phone 3, and a wide tablet 4.
     */
    override val spanCount: Int
        get() = if (isTablet)
            if (isWideLayout) 4 else 3
        else if (isLandscape)
            if (isWideLayout) 3 else 2
        else
            if (isWideLayout) 2 else 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to an empty `Project`, and a missing page number falls back
        // to 1.
        project = arguments?.projectFromArguments() ?: Project()
        currentPage = fragmentArgs.getInt("argEditorCurrentPage", 1)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        versionHistory.versionList.set(recyclerView)
        val padding = 4.dpToPx
        recyclerView.setPadding(padding, padding, padding, padding)

        titleView?.run {
            // Replaces the title with a normalized form of its own text.
            text = titleView?.textOf?.normalizeText()
        }
    }

    override fun onEventMainThread(event: CommandEvent) {
        super.onEventMainThread(event)

        if (event.name == "cmdNotifyProUnlocked")
            reload()
    }

    /**
     * The title view doubles as the view shown when the list is empty.
     */
    override val emptyView: View?
        get() = titleView

    override fun createViewHolder(v: View, viewType: Int): ItemViewHolder = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        // Each view is looked up once per holder, on first use, without synchronization.
        private val cover: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivCover) }
        val age: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvAge) }

        override fun bind(position: Int, item: Version) {
            // The template is formatted with the package name only when that name starts with
            // "com."; otherwise the default cover URL is used. Spaces in the version name become
            // %20. The page image is drawn at two fifths of the list's inner width, after an 8 dp
            // margin, plus that margin. For example, a 1000 px inner width with a 20 px margin
            // gives 2 × 980 / 5 + 20 = 412 px.
            runForPosition(position) {
                // Cover URL template is cut after its last slash and the version's file name is appended
                loadImage(
                    "${AppConfig.coverUrls.getValue(project.type).format(project.packageName.takeIf { it.startsWith("com.") } ?: ApiUrls.defaultCoverUrl).replaceAfterLast('/', "")}${item.name.replace(" ", "%20")}",
                    cover,
                    modification = {
                        val padding = 8f.dpToPxFloat
                        val availableWidth = (recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight - padding)
                        val width = (2f * availableWidth / 5f) + padding
                        it.loadPageImage(project.pages[currentPage - 1], this, width = width.toInt())
                    }
                )
            }
            // The age label is set directly, outside the `runForPosition` block.
            age.text = item.age
        }
    }
}
