package com.dorderio.core.base.recycler

import android.widget.ImageView
import com.squareup.picasso.RequestCreator

/** Loads a row's pictures one step after another: each step hears how the last went and may load the next. */
interface ImageLoader {
    fun loadImage(
        url: String?,
        view: ImageView,
        forTarget: (Recycler<*>.(RequestCreator) -> Unit)? = null,
        onBitmap: (ImageLoader.(Boolean) -> Unit)? = null
    )
}

/**
 * Loads [url] into [view] for this row: [forTarget] sets up the request (placeholders), and
 * [onBitmap] hears whether the load failed, with a loader that goes on for the same row.
 */
fun <T> RecyclerViewHolder<T>.loadImage(
    url: String?,
    view: ImageView,
    forTarget: (Recycler<*>.(RequestCreator) -> Unit)? = null,
    onBitmap: (ImageLoader.(Boolean) -> Unit)? = null
) {
    val holder = this
    val loader = object : ImageLoader {
        override fun loadImage(
            url: String?,
            view: ImageView,
            forTarget: (Recycler<*>.(RequestCreator) -> Unit)?,
            onBitmap: (ImageLoader.(Boolean) -> Unit)?
        ) = holder.loadImage(url = url, view = view, forTarget = forTarget, onBitmap = onBitmap)
    }
    loadImage(url, view, holder, { creator -> forTarget?.invoke(this, creator) }, { loaded -> onBitmap?.invoke(loader, !loaded) })
}
