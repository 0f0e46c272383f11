/*
 * Shows a project's pages as a horizontal strip of square thumbnails that the user toggles into a
 * selection, and keeps that selection in step with the host through posted CommandEvents. onCreate
 * must set the project and selected positions from the arguments or saved state before
 * onCreateScreen and binding use them. Incoming events can replace the selection or the project,
 * or mark a page's image as ready, and then refresh only the items involved. The view holder
 * renders PDF pages directly; otherwise it loads a page image by URL, tries an alternative URL on
 * failure, and finally asks the project for the page.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.requestImage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.canOpenPdf
import com.dorderio.app.utilities.getProjectArg
import com.dorderio.app.utilities.renderPdfPage
import com.dorderio.app.utilities.resizedImage
import com.dorderio.app.utilities.test.export
import com.dorderio.core.base.dpPx
import com.dorderio.core.base.isRightToLeft
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.base.toDisplayText
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.argumentBundle
import com.dorderio.core.util.lastPositionOf
import com.dorderio.core.util.resize
import com.dorderio.core.util.setPaddingLeft
import com.dorderio.core.util.setPaddingRight
import com.dorderio.core.util.setSpacing
import com.dorderio.core.util.symmetricDifference
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class ExportOverviewFragment : RecyclerScreenFragment<Page>() {

    override val screen = Screen.EXPORT_OVERVIEW
    override val isRefreshable = false
    override val usesFab: Boolean get() = false
    override val isHorizontal: Boolean get() = true

    private lateinit var project: Project
    /**
     * Adapter positions in toggle order; a toggle removes before adding, so a position is never
     * listed twice.
     */
    private var selectedPositions = mutableListOf<Int>()
    /**
     * Backed by a ConcurrentHashMap, so it can be read and added to from different threads. Holds
     * ids of pages reported ready with flag false; bind resizes loads for these ids.
     */
    private val readyPageIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    override val layoutId = R.layout.fragment_static_list

    override fun createViewHolder(v: View, viewType: Int): ItemViewHolder =
        ExportOverviewViewHolder(v)

    override fun setUpLayoutManager() {
        setUpRecycler()

        (recyclerLayoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun onScreenReady() {
        // No specific action required
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_page_export_overview

    /**
     * Special pages get view type -3; every other page gets 0.
     */
    override fun getItemViewType(position: Int) =
        if (project.isPageSpecial(position))
            -3
        else
            0

    override fun onCreateScreen(savedInstanceState: Bundle?) {
        // A PDF-based project that can be opened requests a document when it has none or it is
        // closed. The cmdGotOpenedPdf reply is matched by this fragment's hashCode.
        if (project.isPdfBased && canOpenPdf()) {
            val ds = project.documentSource

            if (ds == null || ds.isClosed)
                CommandEvent("cmdRequestOpenedPdf", targetHashCode = hashCode(), project = project).post()
        }

        super.onCreateScreen(savedInstanceState)

        export.smallPageList.set(recyclerView)

        // Cleared on every screen creation, so readiness from an earlier view is not reused.
        readyPageIds.clear()
        recyclerView.setSpacing(3.dpPx)
        // Adds the system inset on the end side only: the left in right-to-left layouts, the right
        // otherwise.
        recyclerView.setOnApplyWindowInsets {
            if (isRightToLeft)
                setPaddingLeft(paddingLeft + it.systemWindowInsetLeft)
            else
                setPaddingRight(paddingRight + it.systemWindowInsetRight)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = argumentBundle

        // Falls back to an empty Project when the arguments hold none.
        project = args.getProjectArg() ?: Project()

        // Only on a fresh start; on recreation initialPosition is left untouched.
        if (savedInstanceState == null)
            initialPosition = lastPositionOf

        // Saved state takes precedence over the arguments. The !! throws if the chosen bundle
        // holds no "item" list.
        selectedPositions = (if (savedInstanceState != null && savedInstanceState.containsKey("item"))
            savedInstanceState.getIntegerArrayList("item")
        else args.getIntegerArrayList("item"))!!
    }

    fun onEventMainThread(event: CommandEvent) {
        when (event.type) {
            "cmdPagesSelected" -> if (event.targetHashCode == hashCode()) {
                val newSelectionPositions = event.values as MutableList<Int>
                val changed = newSelectionPositions symmetricDifference selectedPositions
                // The list is copied, so later toggles in onItemClick do not mutate the event's
                // list.
                selectedPositions = newSelectionPositions.toMutableList()

                // Only positions in the symmetric difference are rebound, not the whole strip.
                for (position in changed)
                    refreshItem(position)
            }
            "cmdUpdateProject" -> if (project == event.project) {
                // The project is written back into the arguments as JSON, so a recreated fragment
                // reads the updated project rather than the stale one.
                project = event.project!!
                arguments?.putString("argProject", project.toJson())
                reload()
            }
            "cmdOnTheFlyJpegIsNowThere" -> if (event.fileName == project.fileId) {
                val page = items.firstOrNull { event.id == it.id }

                if (page != null) {
                    // Only an explicit false marks the page as ready; true or null still rebinds
                    // the page without marking it.
                    if (event.flag == false)
                        readyPageIds += page.id

                    updateItem(page)
                }
            }
            "cmdGotOpenedPdf" -> {
                // Accepts only the reply to this fragment's own request for this project.
                if (event.project == project && event.targetHashCode == hashCode())
                    project = event.project!!
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because putIntegerArrayList requires that type.
        outState.putIntegerArrayList("item", ArrayList(selectedPositions))
    }

    override fun isSelected(position: Int) = position in selectedPositions

    override fun onItemClick(v: View, position: Int) {
        // If remove finds the position, the click deselects it; otherwise the position is added.
        // For example, from [2, 5], clicking 5 gives [2] and clicking 7 gives [2, 5, 7].
        if (!selectedPositions.remove(position))
            selectedPositions.add(position)

        refreshItem(position)

        // Sends the whole selection to the toolbar activity, or to target 0 when there is none.
        CommandEvent(
            "cmdPagesSelected",
            targetHashCode = toolbarActivity?.hashCode() ?: 0,
            values = selectedPositions,
            senderId = hashCode()
        ).post()
    }

    /**
     * Position p corresponds to 1-based page p + 1 in openPage and requestPage.
     */
    override fun loadItems() = project.pages

    inner class ExportOverviewViewHolder(v: View) : ItemViewHolder(v) {
        private val pageImage by lazy(LazyThreadSafetyMode.NONE) { v.findViewById<ImageView>(R.id.ivPage) }
        private val selectedImage by lazy(LazyThreadSafetyMode.NONE) { v.findViewById<View>(R.id.ivSelected) }
        private val selectionBox by lazy(LazyThreadSafetyMode.NONE) { v.findViewById<View>(R.id.vSelectionBox) }
        private val pageText by lazy(LazyThreadSafetyMode.NONE) { v.findViewById<TextView>(R.id.tvPage) }

        init {
            // Keep the thumbnail square
            pageImage.onLaidOutInRecycler {
                // Sets the width to the laid-out height, making the thumbnail square.
                layoutParams.width = height
                requestLayout()
            }
        }

        override fun bind(position: Int, item: Page) {
            val selected = isSelected(position)
            selectedImage.isVisible = selected
            selectionBox.isVisible = selected
            pageText.text = project.pageLabel(position).toDisplayText()

            // Waits for layout so the image view's size is known before loading.
            pageImage.onLaidOutInRecycler {
                if (project.isPdfBased) {
                    this@ExportOverviewFragment.activity?.renderPdfPage(
                        project, position, pageImage,
                        renderSize = RenderSize.TINY,
                        lifecycleScope = lifecycleScope,
                        isBound = { position == boundPosition() }
                    ) { creator, _ ->
                        creator.fit().centerCrop()
                    }
                } else {
                    val imageUrl = item.imageUrl("/344/", project = project)

                    // Local projects skip storing in Picasso's disk and memory caches. Ready pages
                    // are additionally resized to the size resizedImage derives from the view's
                    // layout width and height.
                    val modification: Recycler.(RequestCreator) -> Unit = {
                        if (project.isLocal)
                            it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                        it.fit().centerCrop()

                        if (item.id in readyPageIds)
                            it.resize(
                                resizedImage(
                                    this@ExportOverviewFragment.activity,
                                    Size(pageImage.layoutParams.width, pageImage.layoutParams.height)
                                )
                            )
                    }

                    this@ExportOverviewViewHolder.loadImage(
                        imageUrl,
                        pageImage,
                        target = this@ExportOverviewViewHolder,
                        modification = modification
                    ) { success ->
                        val fallbackUrl = if (success) null
                        else item.imageUrl("/344/", alternative = true).takeIf { url -> url != imageUrl }

                        // Retries only while the holder still shows the same position, so a
                        // recycled holder is not overwritten.
                        if (!success && boundPosition() == position) {
                            loadImage(
                                fallbackUrl,
                                pageImage,
                                target = this@ExportOverviewViewHolder,
                                modification = modification
                            ) fallback@{ fallbackIt ->
                                val f = recycler as? ExportOverviewFragment ?: return@fallback

                                // If the fallback succeeded, requestImage is given both URLs.
                                // Otherwise, if the page is not ready and the holder is still
                                // bound, the page is requested from the project. Both paths stop
                                // when the holder no longer belongs to this fragment.
                                if (fallbackIt && fallbackUrl != null)
                                    requestImage(f.hostActivity, imageUrl, fallbackUrl)
                                else if (item.id !in f.readyPageIds && boundPosition() == position)
                                    f.project.requestPage(f.hostActivity ?: return@fallback, position + 1, item, "/344/")
                            }
                        }
                    }
                }
            }
        }

        override fun onPageClick(position: Int, item: Page) {
            // Adds 1 to convert the 0-based position into a 1-based page number.
            project.openPage(position + 1, item, "/344/")
        }
    }
}
