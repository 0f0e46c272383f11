/*
 * Loads a template's preview image into a view holder through a chain of fallbacks, and on success
 * records the item's size and queues low-priority preloads for later items. invoke builds the URL
 * from either a restricted page or the project item. It tries a cache-only request first, then the
 * network, and then, if the URL contains a known suffix, the filtered URL in the same two steps.
 * Each retry runs only while the holder still shows the same position, so a recycled holder is
 * never overwritten. onImageLoaded is the shared success path: preloading starts once per
 * Templates instance, guarded by its hasStartedPreloading flag, and image loading is then paused
 * or resumed.
 */
package com.dorderio.app.fragments

import android.graphics.Point
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import b0.ImageSuffixes
import com.solrelix.dorderio.R
import com.dorderio.app.model.Size
import com.dorderio.app.network.loadWithFallback
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.requestImage
import com.dorderio.core.util.resizeForRecycler
import com.dorderio.core.util.takeIfNotEmpty
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import h0.dpToPx
import k0.Logger
import k0.isReadyToPreload
import t.PreloadTarget
import y.ProjectFormat
import y.ProjectItem
import y.RecyclerItem
import y.RestrictedItem
import y.RestrictedPage

/**
 * Implements a no-argument function, so an instance can be passed wherever a () -> Unit callback
 * is expected; every input is captured at construction.
 */
class TemplatePreviewLoad(
    private val holder: Templates.TemplateViewHolder,
    private val templates: Templates,
    private val restrictedItem: RestrictedItem?,
    private val position: Int,
    private val format: ProjectFormat?,
    private val item: ProjectItem
): () -> Unit {
    companion object {
        private fun onImageLoaded(
            holder: Templates.TemplateViewHolder,
            resizeDimensions: Point?,
            imageLoadTag: String?,
            format: ProjectFormat?,
            item: ProjectItem,
            position: Int,
            templates: Templates
        ) {
            // resizeDimensions is only set by the modification lambda in invoke; when it is null,
            // neither the size is recorded nor preloading begins.
            if (resizeDimensions != null) {
                Logger.log("Finished image load $imageLoadTag")

                // With no format and no known size, the item's size comes from the drawable's
                // intrinsic dimensions; a 300x450 bitmap gives Size(300, 450).
                if (format == null && item.size == null) {
                    val w = holder.previewImage.drawable.intrinsicWidth
                    val h = holder.previewImage.drawable.intrinsicHeight
                    item.size = Size(w, h)
                    // If the holder still shows this position, the item is rebound to use its new
                    // size and preloading is skipped for this load.
                    if (position == holder.position()) {
                        holder.recycler()?.notifyItemChanged(position)
                        return
                    }
                }

                val t = holder.recycler() as? Templates ?: return
                val width = resizeDimensions.x
                // With a fixed height, 0 is passed as the height, which Picasso treats as unset,
                // so the resize keeps the aspect ratio from the width.
                val height = if (templates.hasFixedHeight) 0 else resizeDimensions.y
                // Preloads share this tag so they can be paused and resumed as a group; an empty
                // tag stops here.
                val preloadTag = t.imageLoadTag.takeIfNotEmpty()?.plus("_PRELOAD_QUEUE") ?: return

                // Only loads at or past the preload start position, derived from the visible item
                // count, go on to preload.
                if (position >= t.preloadStartPosition(t.visibleItemCount())) {
                    // Check-and-set under the Templates lock, so only the first caller queues
                    // preloads and later callers get true.
                    val alreadyPreloading = synchronized(t) { if (t.hasStartedPreloading) true else run { t.hasStartedPreloading = true; false } }

                    if (!alreadyPreloading) {
                        // Not already preloading, so queue the images of the items after this one
                        val items = t.items

                        // The index counts from the item after position. For each item, the list
                        // format wins unless all formats are shown; otherwise the format whose id
                        // matches the item is used, falling back to the list format.
                        items.drop(position.inc()).forEachIndexed { index, item ->
                            val format = (if (t.isAllFormats) null else t.format)
                                ?: (if (item is ProjectItem) t.formats.firstOrNull { it.id() == item.id } else null)
                                ?: t.format

                            // For example, position 4 and index 0 give preloadPosition 5.
                            val preloadPosition = index + position + 1

                            // The page index subtracts the non-restricted items that come before
                            // it; preloadPosition 5 with 2 such items picks page 3.
                            val url = if (t.hasRestrictedTemplate && item is RestrictedItem)
                                RestrictedPage.imageUrlFor(
                                    item.pages()[preloadPosition - items.subList(0, preloadPosition).count { it !is RestrictedItem }],
                                    item, format, t.project
                                )
                            else if (item is ProjectItem)
                                item.imageUrl(format, t.project, false)
                            else null

                            // Items that are neither restricted nor project items yield no URL and
                            // are skipped.
                            if (url != null) {
                                val target = PreloadTarget(width, height, preloadPosition, t, format, item, url, preloadTag)
                                // Keyed by URL, so a duplicate URL replaces the earlier target.
                                t.preloadQueue[url] = target
                                // Preloads read only from the cache, at low priority, and are
                                // sized like the visible preview.
                                requestImage(url, Picasso.Priority.LOW)
                                    .resize(width, height)
                                    .centerInside()
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .tag(preloadTag)
                                    .into(target)
                            }
                        }
                    }

                    // Runs on every qualifying load, even when preloading already started, so the
                    // paused state follows visibility, readiness and scroll state.
                    if (!t.isVisibleToUser || !t.isReadyToPreload || t.recyclerView().scrollState != RecyclerView.SCROLL_STATE_IDLE)
                        t.pauseImageLoad(true)
                    else
                        t.resumeImageLoad(true)
                }
            }
        }
    }

    override fun invoke() {
        // Resets the scale type, since a recycled holder may still be CENTER_INSIDE from an
        // earlier failed load.
        holder.previewImage.scaleType = ImageView.ScaleType.FIT_CENTER

        val project = templates.project
        val isRestricted = templates.hasRestrictedTemplate
        val imageLoadTag = templates.imageLoadTag
        val position = position

        // Written by the modification lambda when a request is built and read later in the
        // completion callbacks.
        var resizeDimensions: Point? = null

        // Computes the resize dimensions for the request and sets a broken-image drawable for
        // errors.
        val modification: (Recycler<RecyclerItem>, RequestCreator) -> Unit = { recycler, rc ->
            resizeDimensions = resizeForRecycler(rc, recycler, recycler.recyclerView(), dpToPx(10), recycler.recyclerView().paddingTop - recycler.recyclerView().height)
            rc.error(R.drawable.ic_broken_image_gray_24dp)
        }

        // Restricts the request to the cache and drops the fade, so cached hits appear at once.
        val cacheModification: (Recycler<RecyclerItem>, RequestCreator) -> Unit = { recycler, rc ->
            modification(recycler, rc)
            rc.networkPolicy(NetworkPolicy.OFFLINE).noFade()
        }

        val restrictedItem = restrictedItem
        // Uses the same page-index formula as the preload loop.
        val url = if (isRestricted && restrictedItem != null)
            RestrictedPage.imageUrlFor(
                restrictedItem.pages()[position - templates.items.subList(0, position).count { it !is RestrictedItem }],
                restrictedItem, format, project
            )
        else
            item.imageUrl(format, project, false)

        // Cache first, then network, then the same two steps for the filtered variant of the URL
        holder.loadImage(url, holder.previewImage, imageLoadTag, holder, cacheModification) { success ->
            if (success) {
                onImageLoaded(this, resizeDimensions, imageLoadTag, format, item, position, templates)
            } else if (position() == position) {
                // Second attempt goes to the network, made only if the holder was not rebound
                // meanwhile.
                loadImage(url, previewImage, imageLoadTag, this, modification) { success ->
                    if (success) {
                        onImageLoaded(this, resizeDimensions, imageLoadTag, format, item, position, templates)
                    } else {
                        if (position() == position) {
                            // The filtered URL is tried only when the URL contains a known suffix;
                            // otherwise the chain ends here.
                            if (url != null && ImageSuffixes.suffixes.values.any { url.contains(it) }) {
                                val urlFiltered = if (isRestricted && restrictedItem != null)
                                    restrictedItem.pages()[position - templates.items.subList(0, position).count { it !is RestrictedItem }]
                                        .imageUrl(restrictedItem, format, project, true)
                                else
                                    item.imageUrl(format, project, true)

                                // Filtered URL, cache first, again.
                                loadImage(urlFiltered, previewImage, imageLoadTag, this, cacheModification) { success ->
                                    if (success)
                                        onImageLoaded(this, resizeDimensions, imageLoadTag, format, item, position, templates)
                                    else if (position() == position) {
                                        loadImage(urlFiltered, previewImage, imageLoadTag, this, modification) { success ->
                                            if (success) {
                                                // The original and filtered URLs are handed to
                                                // loadWithFallback only after the filtered network
                                                // load succeeds.
                                                if (url != null && urlFiltered != null)
                                                    recycler()?.activity().loadWithFallback(url, urlFiltered)
                                                onImageLoaded(this, resizeDimensions, imageLoadTag, format, item, position, templates)
                                            } else if (position() == position) {
                                                // Every attempt failed, so the error drawable is
                                                // shown without scaling.
                                                previewImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            }
                                        }
                                    }
                                }
                            } else {
                                previewImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            }
                        }
                    }
                }
            }
        }
    }
}
