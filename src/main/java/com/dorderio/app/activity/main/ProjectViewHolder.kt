/*
 * Binds one row of a projects list to either a Project or a VideoProject. It fills in the title,
 * date, selection badge and preview image. It sends taps, long presses and the more and pages
 * buttons to a SelectionListener that it holds only weakly. Every tap goes through
 * withProjectDetails first. On a details list, that method fetches missing pages before the action
 * runs, and it drops the result if the row was rebound in the meantime. For a remote project, up
 * to three chained loadImage calls load the preview. If none gives an image, the item is asked to
 * generate one. pendingPreviewIds is shared by all holders and decides whether that request is
 * sent.
 */
package com.dorderio.app.activity.main

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.fragments.AnimatedPreview
import com.dorderio.app.fragments.FolderDragListener
import com.dorderio.app.fragments.activity
import com.dorderio.app.fragments.isDestroyed
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.autoImportsFiles
import com.dorderio.app.utilities.fitPagePreview
import com.dorderio.app.utilities.fitPreview
import com.dorderio.app.utilities.fitProjectPreview
import com.dorderio.app.utilities.hideVideoIcons
import com.dorderio.app.utilities.loadPdfPreview
import com.dorderio.app.utilities.maxPreviewSize
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.showsFileStatus
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.widget.VideoAction
import com.dorderio.core.base.colorFromHex
import com.dorderio.core.base.dp
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.localized
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Searchable
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.picasso
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * T must be both the animated preview list and its SelectionListener. The holder reaches the list
 * through recycler and the listener only through the weak reference below.
 */
class ProjectViewHolder<T>(
    projectsRecycler: T,
    v: View,
    readOnly: Boolean = false
) : AnimatedPreview.ViewHolder<ProjectItem>(projectsRecycler, v) where T : AnimatedPreview<ProjectItem>, T : ProjectViewHolder.SelectionListener {
    /**
     * When true, the row hides the more button and ignores long presses, and taps go to
     * onItemClick instead of open or preview.
     */
    private val readOnly = readOnly
    /**
     * Only lists that implement Searchable count as details lists, and only they let
     * withProjectDetails fetch missing pages.
     */
    private val isDetailsRecycler = projectsRecycler is Searchable
    /**
     * Held weakly so the holder does not keep the list alive. Once the list is collected, listener
     * is null, and taps, the more button and the pages button do nothing.
     */
    private val listenerRef: WeakReference<SelectionListener> = WeakReference(projectsRecycler)
    val listener: SelectionListener? get() = listenerRef.get()

    val title: TextView = v.findViewById(R.id.tvTitle)
    val moreButton: ImageView = v.findViewById(R.id.ivProjectMore)
    /**
     * These views are optional in the layout. The safe cast gives null when the id is missing or
     * the view is not a TextView, so every use goes through ?.
     */
    val team: TextView? = v.findViewById<View>(R.id.tvTeam) as? TextView
    val pages: TextView? = v.findViewById<View>(R.id.tvPages) as? TextView
    val selectionIndex: TextView? = v.findViewById<View>(R.id.tvSelected) as? TextView

    init {
        val pagesButton: View? = v.findViewById(R.id.bPages)
        // Hands the play, pages and options views to projects.cell.button. pagesButton may be null
        // here.
        projects.cell.button.play.set(this.playButton)
        projects.cell.button.pages.set(pagesButton)
        projects.cell.button.options.set(moreButton)
        // Read-only rows can neither long-press nor open the more menu. The button is gone, so
        // onLongClick's fallback has nothing to trigger either.
        if (readOnly) {
            moreButton.visibility = View.GONE
            v.setOnLongClickListener(null)
            v.isLongClickable = false
        } else {
            // The more button runs the long-click action on the current row. Local projects go
            // straight through. A remote project with no pages on a details list still has its
            // details fetched first, but nothing is downloaded.
            moreButton.setOnClickListener { withCurrentItem(false, false, ItemLongClickAction(this)) }
        }

        // The pages button asks for PDF pages and allows a download, so on a details list even a
        // local project with no pages is fetched before onItemClick runs.
        pagesButton?.setOnClickListener { withCurrentItem(true, true, ItemClickAction(this)) }

        // The video badge is hidden when hideVideoIcons() says so, or when the host activity is a
        // VideoActionHost whose player is set or whose isAvailable is true.
        if (hideVideoIcons() || ((projectsRecycler.activity as? VideoAction.VideoActionHost)?.run { player != null || isAvailable } == true))
            v.findViewById<View>(R.id.ivVideo)?.visibility = View.GONE
    }

    /**
     * Runs [action] for the item, fetching the project's details first when this list shows them and they are missing.
     */
    fun withProjectDetails(
        item: ProjectItem,
        andPdfPages: Boolean,
        downloadIfMissing: Boolean,
        action: (item: ProjectItem) -> Unit
    ) {
        // Anything that is not a Project runs the action at once, with no fetch and no change to
        // the notice.
        if (item !is Project) {
            action(item)
        } else {
            // f is the notice view. It is hidden while details load, and shown again for a local
            // project whose fetch returned nothing.
            val f = this.message
            // Local projects are only fetched when PDF pages were asked for. Remote projects
            // always go through the fetch check below.
            if (!item.isLocal || andPdfPages) {
                val parThis = this
                // A fetch happens only on a details list, with an empty pageList and a live
                // toolbar activity. In every other case the action receives the item unchanged.
                if (isDetailsRecycler && item.pageList.isEmpty() && recycler?.toolbarActivity != null) {
                    (recycler?.fragment as? ScreenFragment)?.setProgressVisibility(View.VISIBLE)
                    f?.visibility = View.GONE
                    // Remembered so the callback can tell whether the row was recycled while
                    // fetching. For example, bound at 3 and now at 7 means the result is dropped
                    // and the action never runs.
                    val position = adapterPosition
                    recycler?.activity?.let { activity ->
                        item.fetchDetails(activity, downloadIfMissing && !item.isDownloaded) { details ->
                            (parThis.recycler?.fragment as? ScreenFragment)?.setProgressVisibility(View.GONE)
                            if (position != adapterPosition)
                                return@fetchDetails

                            // parThis is this holder. Its recycler is read again because the row
                            // may have been detached during the fetch.
                            parThis.recycler?.let { recycler ->
                                if (recycler.toolbarActivity != null) {
                                    // Local details only refresh the date text, while remote
                                    // details are first cached on the activity. Either way, the
                                    // action gets the fetched details and not the original item.
                                    if (details != null) {
                                        if (details.isLocal)
                                            pages?.text = details.modifiedTime.localized
                                        else
                                            recycler.activity.cacheProject(details)

                                        action(details)
                                    } else if (item.isLocal)
                                        message?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                } else {
                    // No fetch is needed, so the notice is hidden and the action runs on the item
                    // as bound.
                    f?.visibility = View.GONE
                    action.invoke(item)
                }
            } else {
                // Local project without PDF pages requested: the notice shows only while pageList
                // is empty, and the action runs without a fetch.
                f?.visibility = if (item.pageList.isEmpty()) View.VISIBLE else View.GONE
                action.invoke(item)
            }
        }
    }

    /**
     * Same as [withProjectDetails] for the item currently bound to this holder, if any.
     */
    private fun withCurrentItem(
        andPdfPages: Boolean,
        downloadIfMissing: Boolean,
        action: (item: ProjectItem) -> Unit
    ) = recycler?.items?.let { items -> itemIndex?.let { items.getOrNull(it) } }
        ?.let { item -> withProjectDetails(item, andPdfPages, downloadIfMissing, action) }

    //region Data binding

    @SuppressLint("SetTextI18n")
    override fun bind(position: Int, item: ProjectItem) {
        // The base bind runs first. The rest stops if the list has no toolbar activity, so nothing
        // below touches a list whose screen is gone.
        super.bind(position, item)

        if (recycler?.toolbarActivity == null)
            return

        // Copied to locals because the Project branch shadows title with a String and later
        // lambdas rebind this.
        val message = this.message
        val titleToBe = title

        when (item) {
            is Project -> {
                // The team label shows only for projects whose isOwn is false.
                team?.visibility = if (item.isOwn) View.GONE else View.VISIBLE
                moreButton.setImageResource(R.drawable.ic_more_vert_24dp)

                var title = item.title
                // With status shown, the title gets a second line. That line is offline or
                // uploaded when showsFileStatus() is on. Otherwise, a local file gets not imported
                // when auto-import is off.
                if (item.showsStatus) {
                    if (showsFileStatus()) {
                        title = StringBuilder(title).append('\n').append(
                                stringOf(if (item.isLocal) R.string.offline_in_brackets else R.string.uploaded_in_brackets)
                        ).toString()
                    } else if (item.isLocal && !autoImportsFiles()) {
                        title = StringBuilder(title).append('\n').append(
                                stringOf(R.string.not_imported)
                        ).toString()
                    }
                }

                titleToBe.text = title
                pages?.text = item.modifiedTime.localized
                selectionIndex?.let {
                    // Read-only rows leave the badge and the more button alone, since the button
                    // was already hidden in init.
                    if (!readOnly) {
                        listener?.run {
                            val selectionMode = selectionMode
                            // Badge and more button never show together: MULTI shows only the
                            // badge, NONE only the more button, and SINGLE hides both.
                            it.visibility = if (selectionMode == SelectionMode.MULTI) View.VISIBLE else View.GONE
                            moreButton.visibility = if (selectionMode == SelectionMode.NONE) View.VISIBLE else View.GONE

                            // Null means not selected. A number such as 2 marks both the row and
                            // the badge as selected and shows a localized 2.
                            val selectionOrder = getSelectionNumber(position)
                            itemView.isSelected = selectionOrder != null
                            it.isSelected = selectionOrder != null

                            it.text = if (selectionOrder == null) null else selectionOrder.localized
                        }
                    }
                }

                // The moved-or-removed notice is hidden again on every bind. The loaders below or
                // withProjectDetails may show it or change its text later.
                message?.setText(R.string.file_was_moved_removed_or_renamed)
                message?.visibility = View.GONE

                // Ties the preview's shared-element transition name to the project id.
                preview.transitionName = item.id

                if (item.isLocal) {
                    // Render the first PDF page, or a placeholder when there are no pages yet
                    loadWhenReady(adapterPosition) {
                        recycler?.let { recycler ->
                            if (item.pageList.isNotEmpty()) {
                                recycler.toolbarActivity?.let { targetContainer ->
                                    targetContainer.loadPdfPreview(item, imageView = preview) rc@ { creator, downloaded ->
                                        val currentRecycler = this.recycler
                                        // The PDF callback can come back after the list is
                                        // destroyed or detached, so it reads recycler again and
                                        // stops in that case.
                                        if (currentRecycler == null || currentRecycler.isDestroyed)
                                            return@rc

                                        creator.fitPagePreview(item.pageList.first(), currentRecycler,
                                                spacing = dp(12).toInt(), downloaded = downloaded)
                                    }
                                }
                            } else {
                                // Cancels any earlier Picasso request for this view so a late
                                // result cannot replace the placeholder.
                                picasso.cancelRequest(preview)
                                preview.setImageDrawable(placeholderDrawable(recycler.activity, Size(300, 150), null))
                            }

                            // Asks for PDF pages without downloading, so a local project on a
                            // details list may refresh its date or show the notice when nothing
                            // comes back.
                            withProjectDetails(item, true, false) { _ -> /* Only the details refresh is needed here */ }
                        }
                    }
                } else if (item.localFile != null) {
                    // Show the cached preview first, then a fresh one, and request a new preview if none can be loaded
                    loadWhenReady(adapterPosition) {
                        // All three loads below use the same URL. Only their cache policies and
                        // sizing differ.
                        val url = item.getPreviewUrl("/344/")
                        // Set by whichever fit ran last. It is compared with the drawable's
                        // intrinsic size to decide whether one more resize load is needed.
                        var scaledSize: Size? = null

                        // First pass uses the OFFLINE policy with no fade, so only a cached copy
                        // can appear. The flag passed to the completion picks the next step.
                        loadImage(url, preview, this, { creator ->
                            creator.networkPolicy(NetworkPolicy.OFFLINE).noFade()
                            item.printProduct?.applyTransformation(creator, downloadToDesignFolder = true)
                            if (!isDestroyed) {
                                scaledSize = creator.fitProjectPreview(item, this, spacing = dp(12).toInt(),
                                        previewPending = pendingPreviewIds.contains(item.id))
                            }
                        }) { wasDownloaded ->
                            val holder = this
                            // Resize pass: refreshable items bypass the memory and network caches,
                            // and other items stay OFFLINE. The fit uses the drawable's intrinsic
                            // size as the source, so callers check that drawable is not null.
                            val resize: Recycler<ProjectItem>.(RequestCreator) -> Unit = { creator ->
                                if (item.isRefreshable)
                                    creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                                else
                                    creator.networkPolicy(NetworkPolicy.OFFLINE)
                                creator.noFade()
                                item.printProduct?.applyTransformation(creator, downloadToDesignFolder = true)
                                if (!isDestroyed) {
                                    scaledSize = creator.fitProjectPreview(item, this, spacing = dp(12).toInt(),
                                            previewPending = pendingPreviewIds.contains(item.id),
                                            sourceSize = Size(holder.preview.drawable.intrinsicWidth, holder.preview.drawable.intrinsicHeight))
                                }
                            }

                            // When the first pass reports false and the row still shows this
                            // position, load again with default policies. Refreshable items skip
                            // the caches.
                            if (!wasDownloaded && holder.adapterPosition == position) {
                                holder.loadImage(url, holder.preview, holder, { creator ->
                                    if (item.isRefreshable)
                                        creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                                    item.printProduct?.applyTransformation(creator, downloadToDesignFolder = true)
                                    if (!isDestroyed) {
                                        scaledSize = creator.fitProjectPreview(item, this, spacing = dp(12).toInt(),
                                                previewPending = pendingPreviewIds.contains(item.id))
                                    }
                                }) { wasBetterExact ->
                                    val betterDownloadHolder = this
                                    // Second pass also false: unless a preview is already pending
                                    // for this id, show a notice and ask the item to generate a
                                    // preview. The notice says generating when online and to check
                                    // the connection when offline.
                                    if (!wasBetterExact && betterDownloadHolder.adapterPosition == position) {
                                        if (!pendingPreviewIds.contains(item.id)) {
                                            betterDownloadHolder.recycler?.activity?.let { activity ->
                                                betterDownloadHolder.message?.apply {
                                                    setText(if (isOnline(activity)) R.string.generating_design_preview else R.string.please_check_your_connection)
                                                    fadeIn()
                                                }

                                                item.generatePreview(activity)
                                            }
                                        }
                                    }

                                    // Second pass true, but the fit differs from the drawable, for
                                    // example scaledSize 300x150 against a 344x172 drawable. Run
                                    // the resize pass once, with no completion. Sizes are
                                    // truncated by toInt before comparing.
                                    if (wasBetterExact && betterDownloadHolder.adapterPosition == position && (betterDownloadHolder.preview.drawable != null) && (scaledSize.let { it == null || it.width.toInt() != betterDownloadHolder.preview.drawable.intrinsicWidth || it.height.toInt() != betterDownloadHolder.preview.drawable.intrinsicHeight })) {
                                        betterDownloadHolder.loadImage(url, betterDownloadHolder.preview, betterDownloadHolder, resize, null)
                                    }
                                }
                            } else if (wasDownloaded && holder.adapterPosition == position && (holder.preview.drawable != null) && (scaledSize.let { it == null || it.width.toInt() != holder.preview.drawable.intrinsicWidth || it.height.toInt() != holder.preview.drawable.intrinsicHeight })) {
                                // The cached copy loaded, but its intrinsic size differs from the
                                // fitted size or no fit ran, so it is resized.
                                holder.loadImage(url, holder.preview, holder, resize, null)
                            }
                        }
                    }
                } else {
                    // No preview source yet, so request one
                    recycler?.toolbarActivity?.let { item.generatePreview(it) }
                }
            }
            is VideoProject -> {
                // The host activity may pick a different extension. The result drives the title
                // suffix, the background color and which assembled file is looked up.
                val extension = (recycler?.activity as? VideoAction.VideoActionHost)?.extensionFor(item) ?: item.extension

                val video = item
                preview.transitionName = video.transitionName
                // The color fills the preview until an image covers it. Clearing the filter undoes
                // the tint that the empty-cover fallback may have left from an earlier bind.
                preview.setBackgroundColor(video.colorFor(extension))
                preview.clearColorFilter()
                titleToBe.text = "${item.title}.$extension"

                titleToBe.context?.let { context ->
                    val assembledVideoFile = video.assembledFile(context, extension).let { if (it.exists()) it else null }
                    val firstSegment = video.firstPart
                    val firstSegmentOrPart = firstSegment ?: video.pages.firstOrNull()
                    // The notice shows only when there is neither an assembled file nor a
                    // firstPart.
                    message?.visibility = if (assembledVideoFile == null && firstSegment == null) View.VISIBLE else View.GONE

                    loadWhenReady(adapterPosition) {
                        val maxSize = video.size
                        recycler?.let { recycler ->
                            val scaledMaxSize = recycler.maxPreviewSize(maxSize, spacing = dp(12).toInt())
                            // The row height is set to the maximum preview height before loading,
                            // so the row does not resize when the frame arrives.
                            preview.layoutParams.height = scaledMaxSize.height.toInt()
                            preview.requestLayout()
                            // Used by every load below. Without an assembled file it fits to the
                            // segment's fitted size and crops to the first segment. When the
                            // fitted height fills the row, it clears the background. Otherwise,
                            // with no assembled file, it uses the segment's or the video's color.
                            val modification: Recycler<ProjectItem>.(RequestCreator) -> Unit = { creator ->
                                if (!isDestroyed) {
                                    val fittedSize = if (assembledVideoFile == null && firstSegmentOrPart != null) firstSegmentOrPart.getFittedSize(maxSize) else maxSize
                                    val sizeToBe = creator.fitPreview(fittedSize, this, spacing = dp(12).toInt())
                                    if (assembledVideoFile == null)
                                        firstSegment?.getCropTransformation(sizeToBe)?.let(creator::transform)
                                    if (sizeToBe.height == scaledMaxSize.height && (assembledVideoFile != null || firstSegment != null)) {
                                        preview.setBackgroundColor(0)
                                    } else if (assembledVideoFile == null) {
                                        preview.setBackgroundColor(
                                                firstSegmentOrPart?.color?.let { colorFromHex(6, it) } ?:
                                                video.colorFor(extension))
                                    }
                                }
                            }
                            // GIF exports load straight from the assembled file as an image.
                            if (extension == "gif" && assembledVideoFile != null)
                                loadImage(assembledVideoFile, preview, modification = modification)
                            else if (assembledVideoFile == null && firstSegment != null && firstSegment.isImage)
                                loadImage(firstSegment.getFile(), preview, modification = modification)
                            else if (assembledVideoFile != null || (firstSegment?.isVideo == true)) {
                                // Time of the frame to grab. With no assembled file, it is the
                                // first segment's trimEnd. Otherwise it is the time spent in BLANK
                                // and FADE parts before firstSegment, or 0 when firstSegment is
                                // null or first in the list.
                                val playDuration = if (assembledVideoFile == null) {
                                    firstSegment!!.trimEnd
                                } else if (firstSegment != null) {
                                    val allSegments = video.pages
                                    val i = allSegments.indexOf(firstSegment)
                                    i.takeIf { it > 0 }?.let {
                                        // The sublist starts at 0, so withIndex gives the same
                                        // indexes as allSegments. For example, with FADE 500, FADE
                                        // 300, then firstSegment lasting 2000, the first part
                                        // counts fully and the second is capped at 1999, giving
                                        // 800.
                                        allSegments.subList(0, it).withIndex().sumOf { (i, current) ->
                                            val previous = allSegments.getOrNull(i - 1)
                                            val next = allSegments.getOrNull(i + 1)
                                            // A BLANK or FADE part counts fully only when its
                                            // previous part (or none) and its next part are of the
                                            // same type.
                                            if ((current.type == VideoPart.Type.BLANK || current.type == VideoPart.Type.FADE) && ((previous == null || previous.type == current.type) && next?.type == current.type))
                                                current.getPlayDuration()
                                            else if ((current.type == VideoPart.Type.BLANK || current.type == VideoPart.Type.FADE) && i == it - 1)
                                                // The last part before firstSegment counts, capped
                                                // one below the next part's duration. next is
                                                // firstSegment here, so it is never null.
                                                current.getPlayDuration().coerceAtMost(next!!.getPlayDuration() - 1)
                                            else
                                                0L
                                        }
                                    } ?: 0L
                                } else
                                    0L

                                // This branch is only reached with an assembled file or a video
                                // firstSegment, so one of the two is present.
                                val videoPath = (assembledVideoFile ?: firstSegment!!.getFile()!!).path

                                loadVideoFrame(videoPath, preview, playDuration, modification)
                            } else {
                                // No usable media: shows the empty cover tinted with the first
                                // part's color or the video's color, but only if the row was not
                                // rebound.
                                loadImage(R.drawable.empty_cover, preview, this, modification) { _ ->
                                    if (adapterPosition == position) {
                                        val segment = firstSegment ?: video.pages.firstOrNull()
                                        (segment?.color?.let { colorFromHex(6, it) } ?:
                                                video.colorFor(extension)).let { color ->
                                            preview.setColorFilter(color)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion

    //region Click handling

    override fun onClick(v: View) {
        // Ignored when the listener is gone or the row is unbound. handleItemClick gets the first
        // say, and returning true stops the tap there.
        val listener = this.listener ?: return
        val index = itemIndex ?: return
        val item = recycler?.items?.getOrNull(index)
        if (item != null && !listener.handleItemClick(index, item))
            withProjectDetails(item, false, false) { item ->
                if (readOnly)
                    listener.onItemClick(item)
                else if ((item as? Project)?.isLocal != true || !showsFileStatus())
                    listener.openItem(item)
                else
                    listener.previewItem(item)
            }
    }

    override fun onLongClick(v: View): Boolean {
        // itemIndex is only used while the list has items, so an empty list falls through to the
        // more button.
        val item = if ((recycler?.itemCount ?: 0) > 0) itemIndex?.let { recycler?.items?.getOrNull(it) } else null

        // In SINGLE or MULTI mode a long press acts as a tap. A null listener also lands here, and
        // onClick then returns at once.
        if (listener?.selectionMode != SelectionMode.NONE) {
            onClick(v)
        } else
            if (item != null && (item !is Project || item.isOwn)) {
                Analytics.logEvent("Start project drag", true, true)
                recycler?.let { FolderDragListener.startDrag(it, v, item) }
            }
            else
                return moreButton.callOnClick()

        return true
    }

    //endregion

    override fun unbind(position: Int, item: ProjectItem) {
        (item as? Project)?.release()
    }

    //region Selection handling

    interface SelectionListener {
        /**
         * Read at each bind and long press. It decides whether the badge or the more button shows,
         * and whether a long press acts as a tap.
         */
        val selectionMode: SelectionMode
        /**
         * Null means the row is not selected. A number is shown in the badge.
         */
        fun getSelectionNumber(position: Int): Int?
        fun onItemClick(item: ProjectItem)
        fun previewItem(item: ProjectItem)
        fun openItem(item: ProjectItem)
        fun onItemLongClick(item: ProjectItem)
        /**
         * Return true to consume the tap before any details fetch or open or preview.
         */
        fun handleItemClick(position: Int, item: ProjectItem): Boolean
    }

    /**
     * NONE keeps normal taps and drags. SINGLE and MULTI make a long press act as a tap. Only
     * MULTI shows the numbered badge.
     */
    enum class SelectionMode {
        NONE, SINGLE, MULTI
    }

    /** A projects list: what its rows' presses and their buttons do, and what is selected. */
    interface Listener : SelectionListener {
        /**
         * Set by onCellLongPress to the position of the pressed row.
         */
        var lastSelectedPosition: Int
        val selectedItems: MutableSet<ProjectItem>

        /** Notes the long-pressed row; true when the press is consumed. */
        fun onCellLongPress(position: Int, item: ProjectItem): Boolean {
            lastSelectedPosition = position
            return false
        }

        fun cellSharePress(project: ProjectItem)
        fun cellDownloadPress(project: ProjectItem)
        fun cellTeamPress(project: ProjectItem)
        fun cellPagesPress(project: ProjectItem)
        fun cellViewPress(project: ProjectItem)
        fun cellEditPress(project: ProjectItem)
        fun cellMorePress(project: ProjectItem)

        /**
         * By default nothing is numbered, so no row shows as selected. Preview, open and long
         * click map to the view, edit and more presses, and no tap is consumed.
         */
        override fun getSelectionNumber(position: Int): Int? = null
        override fun previewItem(item: ProjectItem) = cellViewPress(item)
        override fun openItem(item: ProjectItem) = cellEditPress(item)
        override fun onItemLongClick(item: ProjectItem) = cellMorePress(item)
        override fun handleItemClick(position: Int, item: ProjectItem) = false
    }

    //endregion

    companion object {
        /**
         * One set for all holders, backed by ConcurrentHashMap. An id in it makes
         * fitProjectPreview treat the preview as pending and stops the holder from sending another
         * generate request.
         */
        val pendingPreviewIds = Collections.newSetFromMap<String>(ConcurrentHashMap<String, Boolean>())
    }
}
