/*
 * Shows a project's pages as a scrollable list of thumbnails, keeps one page selected and keeps
 * that selection in step with other screens through CommandEvent broadcasts. onCreate reads the
 * project and the selected index, and onViewCreated may first ask for an opened PDF before the
 * list is built. The event handler swaps in newer Project instances and refreshes the list or
 * single items. Each ViewHolder sizes its image to the page's aspect, then draws a locally
 * rendered PDF thumbnail or loads a network thumbnail. When the network thumbnail fails, it falls
 * back to the full image and then to rendering the page on the fly, with readyIds shared between
 * the event handler and binding.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.updatePaddingRelative
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Sets
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.registerThumbFallback
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.canOpenPdf
import com.dorderio.app.utilities.createPlaceholder
import com.dorderio.app.utilities.dismissOverview
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.readProject
import com.dorderio.app.utilities.renderPdfPageThumb
import com.dorderio.app.utilities.test.viewer
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.backgroundColor
import com.dorderio.core.base.pixelSize
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.base.startInset
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.SpacingDecoration
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.args
import com.dorderio.core.util.fitToScreen
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchSafe
import com.dorderio.core.util.log
import com.dorderio.core.util.resize
import com.dorderio.core.util.setPlaceholder
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import com.solrelix.dorderio.R

class ViewerOverview : RecyclerScreenFragment<Page>() {
    override val screen = Screen.VIEWER_OVERVIEW
    override fun isRefreshEnabled() = false
    override val doInitialRefreshFromNetwork = false

    private lateinit var project: Project
    private var selectedIndex = 0
    override val layoutId = R.layout.fragment_viewer_overview
    override fun getItemLayout(viewType: Int) = R.layout.item_page_viewer
    override val isToolbarVisible = true
    override fun itemSpacing() = 0

    override fun isHorizontal() = true

    /**
     * Hidden pages get view type -3 and all others 0, though getItemLayout returns the same layout
     * for both.
     */
    override fun getItemViewType(position: Int) = if (project.isPageHidden(position)) -3 else 0

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // The request goes out only when the PDF document is null or closed, since `?.isClosed !=
        // false` is true in both cases. The index carries this fragment's hashCode, so only this
        // instance accepts the cmdGotOpenedPdf reply.
        if (project.isPdf && canOpenPdf() && project.pdfDocument?.isClosed != false)
            CommandEvent("cmdRequestOpenedPdf", index = hashCode(), project = project).send()

        super.onViewCreated(savedInstanceState)

        viewer.pageList.set(rv)

        // readyIds lives on the fragment and survives view recreation, so ready flags from an
        // earlier view are dropped here.
        readyIds.clear()

        rv.setOnApplyWindowInsets {
            // In a vertical list the width grows by the start inset, which the same amount of
            // start padding then uses up. This leaves the thumbnail column at
            // viewer_overview_size. A horizontal strip keeps that size as its height instead.
            layoutParams.width = if (isVertical) pixelSize(R.dimen.viewer_overview_size) + it.startInset() else ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = if (!isVertical) pixelSize(R.dimen.viewer_overview_size) else ViewGroup.LayoutParams.MATCH_PARENT
            updatePaddingRelative(start = it.startInset())
        }

        rv.addItemDecoration(SpacingDecoration(this, 64))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = args()
        project = bundle.readProject() ?: Project()
        // A saved index wins over the argument, so a recreated fragment keeps the user's last
        // choice. Without either, the index falls back to page 0.
        selectedIndex = if (savedInstanceState != null && savedInstanceState.containsKey("index")) {
            savedInstanceState.getInt("index")
        } else {
            bundle.getInt("index", 0)
        }
    }

    fun onEventMainThread(event: CommandEvent) {
        when(event.cmd) {
            "cmdPageSelected" -> {
                // selectPage sends its own hashCode in data, so this check drops the echo of this
                // fragment's own broadcast and avoids a selection loop.
                if (this.hashCode() == event.data)
                    return

                selectPage(event.index)
            }
            "cmdGotOpenedPdf" -> {
                if (event.project == project && event.index == this.hashCode()) {
                    // The incoming instance only has to equal the current one. It replaces it
                    // because it may carry the opened PDF document.
                    project = event.project!!
                    // The opened PDF brings its pages: the list shows them.
                    refreshItems()
                }
            }
            "cmdUpdateProjectPage" -> {
                if (event.project == project) {
                    project = event.project!!

                    // Only the changed page is rebound, not the whole list.
                    notifyItemChanged(event.index)
                }
            }
            "cmdOnTheFlyJpegIsNowThere" -> {
                // note carries the project key. A page is marked ready only when boolean1 is
                // exactly false, because null does not count. Ready pages are later loaded with
                // the fade flag set and are never rendered on the fly again.
                if (event.note == project.key) {
                    list.find { it._id == event.pageId }?.let { page ->
                        if (event.boolean1 == false)
                            readyIds.add(page._id)

                        updateItem(page)
                    }
                }
            }
            "cmdUpdateProject" -> {
                if (event.project == project) {
                    project = event.project!!

                    // Keeps the fragment arguments holding the latest serialized project. When
                    // data is true, the project is replaced without reloading the list.
                    arguments?.putString("argProject", project.serialize())

                    if (event.data != true)
                        refreshItems()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", selectedIndex)
    }


    // Overview of pages

    override val initialItems get() = project.pages

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    override fun isSelectedAt(position: Int) = position == selectedIndex

    override fun onItemSelected(v: View, position: Int) { selectPage(position) }

    override fun onItemClick(v: View, position: Int) { selectPage(position); (activity as? PagerHost)?.dismissOverview() }

    /**
     * Maps the selected list index to its adapter position for the initial scroll.
     */
    override fun getScrollPosition() = adapterPosition(selectedIndex)

    override fun onRefresh2() {}

    fun selectPage(index: Int = selectedIndex) {
        // Repeated or out-of-range indexes are ignored. With 5 pages, index 5 or -1 returns
        // without broadcasting.
        if (index == selectedIndex || index < 0 || index >= list.size)
            return

        log("Viewer onPageSelect: $index")
        selectedIndex = index

        scrollToItem(index)
        // A full refresh redraws both the old and the new selected item, since isSelectedAt reads
        // selectedIndex.
        notifyDataSetChanged()

        // data holds this fragment's hashCode, which is the value the handler compares to ignore
        // its own event.
        CommandEvent("cmdPageSelected", index = index, data = hashCode()).send()
    }

    override fun setupLayoutManager() {
        super.setupLayoutManager()
        if (!isVertical)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun setItems(items: Collection<Page>?) {
        super.setItems(items)

        lifecycleScope.launchSafe { selectPage() }
    }

    /**
     * Holds the ids of pages whose on-the-fly JPEG was reported ready. It is filled by the event
     * handler and read while binding.
     */
    private val readyIds: MutableSet<Long> = Sets.newSet("newSetFromMap(...)")

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        // The view is looked up once, on first use, without locking.
        private val imageView: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivPage) }

        // The cast assumes the item root sits in a layout with margins. Any other kind of layout
        // params would throw here.
        val marginParams = v.layoutParams as ViewGroup.MarginLayoutParams

        override fun bind(position: Int, item: Page) = afterLayout(position) {
            // Only margins across the scroll axis are passed to fitSize: left and right margins in
            // a vertical list, top and bottom margins in a horizontal one.
            val extraWidth = if (isVertical) marginParams.run { leftMargin + rightMargin } else 0
            val extraHeight = if (isVertical) 0 else marginParams.run { topMargin + bottomMargin }
            val size = this@ViewerOverview.fitSize(Size(item.width, item.height), extraWidth = extraWidth, extraHeight = extraHeight)
            imageView.layoutParams.apply {
                // If fitSize gives no positive size, the image fills the cross axis and wraps
                // along the scroll axis.
                width = if (size.width > 0) size.width.toInt() else if (isVertical) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT

                height = if (size.height > 0) size.height.toInt() else if (isVertical) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            }
            imageView.requestLayout()
            // This request setup is shared by the PDF and network paths. Temporary projects skip
            // memory and disk caching. When the size is known, the image is centered inside it
            // over a placeholder of the same size; otherwise it is fitted to the screen.
            val modifier: Recycler<Page>.(creator: RequestCreator, fade: Boolean) -> Unit = { it, fade ->
                val project = this@ViewerOverview.project

                if (project.isTemporary)
                    it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                project.printProduct?.transform(it, position, true)

                if (size.width > 0 && size.height > 0) {
                    val s = it.resize(size.width, size.height).centerInside()

                    s.setPlaceholder(createPlaceholder(hostActivity, size, backgroundColor(hostActivity)), fade)
                } else it.fitToScreen(this, extraWidth = extraWidth, extraHeight = extraHeight)
            }

            // Kept as a lambda, so the position check runs when the asynchronous render finishes
            // rather than at bind time.
            val isCurrentPage = { position == currentPosition }

            if (this@ViewerOverview.project.isPdf) {
                (recycler as? ViewerOverview)?.let { viewerOverview ->
                    viewerOverview.hostActivity?.let { activity ->
                        renderPdfPageThumb(
                            activity, viewerOverview.project, position, imageView,
                            size = RenderSize.SMALL, thumbnail = true, scope = this@ViewerOverview.lifecycleScope,
                            isCurrentPage = isCurrentPage
                        ) { it, fade ->
                            (this@ViewHolder.recycler as? ViewerOverview)?.let { overview ->
                                if (overview.isAlive())
                                    // The setup is applied only while the fragment is still alive,
                                    // since the render may finish after it is gone.
                                    modifier(overview, it, fade)
                            }
                        }
                    }
                }
            } else {
                // Thumbnails use the "/344/" scheme in every URL and render call below.
                val thumb = item.thumbUrl("/344/", this@ViewerOverview.project)

                val modification: Recycler<Page>.(creator: RequestCreator) -> Unit = { creator ->
                    modifier(this@ViewerOverview, creator, (this as ViewerOverview).readyIds.contains(item._id))
                }

                // If the thumbnail fails and the holder still shows this position, the original
                // image is tried next. That URL becomes null when it equals the thumbnail.
                loadImage(thumb, imageView, target = this, modification = modification) { success ->
                    val full = if (success) null else item.thumbUrl("/344/", original = true).takeIf { it != thumb }

                    // Retry with the full size image, and render the page on the fly if that cannot be loaded either
                    if (!success && currentPosition == position) {
                        loadImage(full, imageView, target = this, modification = modification) { fallbackSuccess ->
                            (recycler as? ViewerOverview)?.let { viewerOverview ->
                                if (fallbackSuccess && full != null) {
                                    // Records that the original image stands in for the failed
                                    // thumbnail URL.
                                    registerThumbFallback(viewerOverview.hostActivity, thumb, full)
                                } else if (!viewerOverview.readyIds.contains(item._id) && currentPosition == position) {
                                    val project = viewerOverview.project
                                    // The page is rendered with a 1-based number, so position 0 is
                                    // page 1. It is skipped once readyIds holds the page.
                                    viewerOverview.hostActivity?.let { activity ->
                                        project.renderPageOnTheFly(activity, position + 1, item, "/344/")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Marks the page as rendered, again using a 1-based page number and the "/344/" scheme.
        override fun onItemRendered(position: Int, item: Page) {
            project.markPageRendered(
                pageNumber = position + 1,
                page = item,
                pageOfThumbSchemeId = "/344/"
            )
        }
    }
}
