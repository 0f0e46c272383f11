/*
 * Shows a project's pages as a horizontal strip of thumbnails in which the user toggles page
 * positions for export. The selection lives in selectedPages: onCreate fills it from saved state
 * or the arguments, onSaveInstanceState writes it back, and each click posts it in a
 * "cmdPagesSelected" event. onEventMainThread replaces the project, takes a selection from a
 * matching "cmdPagesSelected" event, or rebinds one page when its image arrives. Thumbnails come
 * either from the PDF renderer or from loadImage, and pages held in pendingPageIds get a loading
 * placeholder and are never regenerated from the error handler.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.loadPdfPageIntoView
import com.dorderio.app.utilities.loadingPlaceholder
import com.dorderio.app.utilities.opensPdfDirectly
import com.dorderio.app.utilities.projectFrom
import com.dorderio.app.utilities.test.export
import com.dorderio.core.base.dp
import com.dorderio.core.base.isRtl
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.base.toDisplayText
import com.dorderio.core.fragment.ItemListAdapter
import com.dorderio.core.util.initialPositionArgument
import com.dorderio.core.util.log
import com.dorderio.core.util.mergedWith
import com.dorderio.core.util.requireArgs
import com.dorderio.core.util.withPlaceholder
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ExportOverview : ItemListAdapter<Page>() {

    override val screen: Screen = Screen.EXPORT_OVERVIEW

    lateinit var project: Project
    /**
     * Holds positions in project.pages, not page ids, in click order; onItemClick removes before
     * it adds, so a click never adds a second copy of a position.
     */
    var selectedPages: MutableList<Int> = ArrayList()

    /**
     * Ids of pages reported with flag false in "cmdOnTheFlyJpegIsNowThere"; the set is backed by a
     * ConcurrentHashMap, and onCreateView empties it for each new view.
     */
    val pendingPageIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap())

    override val isUsingToolbar = true
    override fun isRefreshable() = false
    override val isOptionsMenuEnabled = false

    override val pages: List<Page> get() = project.pages

    override fun isSelected(position: Int) = selectedPages.contains(position)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = requireArgs()
        // Falls back to an empty Project when the arguments hold none, so project is set before
        // onCreateView and the binders read it.
        project = projectFrom(args) ?: Project()

        // Only a fresh start takes the scroll position from the arguments; after recreation the
        // restored list state is used instead.
        if (savedInstanceState == null)
            initialPosition = initialPositionArgument()

        // Saved state wins over the arguments, so toggles made before recreation survive; the !!
        // throws if neither bundle holds an "item" list.
        selectedPages = (
            if (savedInstanceState != null && savedInstanceState.containsKey("item"))
                savedInstanceState.getIntegerArrayList("item")
            else
                args.getIntegerArrayList("item")
        )!!
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        if (project.isPdf && opensPdfDirectly) {
            Event("cmdRequestOpenedPdf", null, hashCode(), null, null, null, project).post(0L)
        }

        super.onCreateView(savedInstanceState)

        export.smallPageList.set(recyclerView)

        pendingPageIds.clear()

        recyclerView.setPadding(dp(3).toInt(), dp(3).toInt(), dp(3).toInt(), dp(3).toInt())

        // Add the side system window inset to the list padding
        recyclerView.setOnApplyWindowInsets {
            // In RTL the right inset is added to the left padding, otherwise the left inset is
            // added to the right padding; for example, a right padding of 9 px and a left inset of
            // 24 px give a right padding of 33 px.
            if (isRtl())
                this.setPadding(paddingLeft + it.systemWindowInsetRight, this.paddingTop, this.paddingRight, this.paddingBottom)
            else
                this.setPadding(this.paddingLeft, this.paddingTop, paddingRight + it.systemWindowInsetLeft, this.paddingBottom)
        }
    }

    override fun initRecyclerView() {
        // The cast assumes setUpLayoutManager installed a LinearLayoutManager; the orientation is
        // changed only after that call.
        setUpLayoutManager()
        (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save the selected page indices
        outState.putIntegerArrayList("item", ArrayList(selectedPages))
    }

    override val layoutId get() = R.layout.fragment_static_list

    override fun getItemLayoutId(position: Int) = R.layout.item_page_export_overview

    /**
     * Pages limited by the watermark get view type -3, so they are never recycled into holders for
     * unlimited pages, which use 0.
     */
    override fun getItemViewType(position: Int) = if (project.isLimitedByWatermark(position)) -3 else 0

    override fun createViewHolder(viewType: Int, v: View) = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val thumbnail: ImageView = v.findViewById(R.id.ivPage)
        val pageLabel: TextView = v.findViewById(R.id.tvPage)
        val selectedIcon: View = v.findViewById(R.id.ivSelected)
        val selectionBox: View = v.findViewById(R.id.vSelectionBox)

        init {
            // Keep the thumbnail square
            thumbnail.onLaidOutInRecycler {
                // Sets the width to the laid-out height, so the thumbnail stays square whatever
                // height the row gets.
                layoutParams.width = height
                requestLayout()
            }
        }

        override fun bind(position: Int, item: Page) {
            val selected = isSelected(position)
            selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
            selectionBox.visibility = if (selected) View.VISIBLE else View.GONE

            val label = toDisplayText(Project.getPageLabel(project.extraPages, position))
            pageLabel.text = label

            // Loading waits for layout, so fit() and the placeholder size use the real layout
            // dimensions.
            thumbnail.onLaidOutInRecycler {
                if (project.isPdf) {
                    this@ExportOverview.activity?.let { activity ->
                        activity.loadPdfPageIntoView(project, position, this, RenderSize.TINY, false) { creator, _ ->
                            creator.fit().centerCrop()
                        }
                    }
                } else {
                    loadImage(
                        item.imageUrl("/344/"),
                        this,
                        modify = {
                            if (project.notBackedUp) {
                                // For a project that is not backed up, Picasso keeps the image in
                                // neither its disk nor its memory cache.
                                it.networkPolicy(NetworkPolicy.NO_STORE)
                                it.memoryPolicy(MemoryPolicy.NO_STORE)
                            }

                            it.fit().centerCrop()

                            if (item.id in pendingPageIds)
                                it.withPlaceholder(
                                    loadingPlaceholder(
                                        this@ExportOverview.activity,
                                        Size(
                                            this@onLaidOutInRecycler.layoutParams.width,
                                            this@onLaidOutInRecycler.layoutParams.height
                                        ),
                                        null
                                    ),
                                    true
                                )
                        },
                        onError = { error ->
                            log("onPageLoadFailed: ${item.designId}")

                            if (!error && item.id !in pendingPageIds && boundPosition == position) {
                                // Regeneration only runs when the error flag is false, the page is
                                // not pending and this holder is still bound to the same position,
                                // so a recycled holder cannot regenerate another page; page
                                // numbers are 1-based, so position 0 asks for page 1.
                                val list = (recycler as? ExportOverview) ?: return@loadImage
                                val project = list.project
                                (list.hostActivity)?.let { a ->
                                    project.regeneratePageImage(a, position + 1, item, "/344/")
                                }
                            }
                        }
                    )
                }
            }
        }

        override fun openPage(position: Int, item: Page) {
            // Uses the same 1-based page number and "/344/" size as the thumbnail load.
            project.requestPageImage(position + 1, item, "/344/")
        }
    }

    override fun onItemClick(position: Int, v: View) {
        // Toggle the selection
        if (!selectedPages.remove(position))
            selectedPages += position

        notifyItemChanged(position)

        // The live list is posted, not a copy, and this fragment's hashCode goes with it.
        Event("cmdPagesSelected", null, toolbarActivity?.hashCode() ?: 0, null, selectedPages, hashCode()).post(0L)
    }

    override fun onRefresh() {}

    fun onEventMainThread(event: Event) {
        when (event.name) {
            "cmdGotOpenedPdf" -> {
                val project: Project? = event.project
                // The project is replaced only when it equals the current one and the event
                // carries this fragment's hashCode.
                if (project == this.project && event.listenerToIgnore == hashCode())
                    this.project = project!!
            }
            "cmdPagesSelected" -> {
                if (event.listenerToIgnore == hashCode()) {
                    @Suppress("UNCHECKED_CAST")
                    val indicesToListen = event.obj as MutableList<Int>

                    // The previous list is kept because mergedWith combines it with the incoming
                    // indices, and each position it yields is redrawn.
                    val oldSelection = selectedPages
                    selectedPages = indicesToListen.toMutableList()

                    indicesToListen.mergedWith(oldSelection).forEach { notifyItemChanged(it) }
                }
            }
            "cmdOnTheFlyJpegIsNowThere" -> {
                // event.data is compared with the owner id, and event.number holds the page id.
                if (event.data == project.ownerId) {
                    val page = items.find { it.id == event.number.toLong() }

                    if (page != null) {
                        // A false flag marks the page as pending before updateItem rebinds it, so
                        // the rebind shows the placeholder and suppresses regeneration.
                        if (event.flag == false)
                            pendingPageIds.add(page.id)
                        updateItem(page)
                    }
                }
            }
            "cmdUpdateProject" -> {
                val project: Project? = event.project
                if (this.project == project) {
                    this.project = project!!

                    // Writing the project JSON back into the arguments lets later reads of the
                    // arguments see the updated project, not the one first passed in.
                    arguments?.putString("argProject", this.project.toJson())
                    onForeground()
                }
            }
        }
    }
}
