package com.dorderio.core.base.recycler

import android.widget.ImageView
import com.dorderio.core.util.picasso
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator

/**
 * Loads the image at [url] into [imageView] for a row of this list. [modification] adjusts the
 * request (sizes, caching, transformations) with the list as receiver; [target], the row or
 * screen that asked, tags the request so that its loads can be paused or cancelled together;
 * [onLoaded] hears whether the image came. A null or blank url shows the placeholder and counts as
 * failed.
 */
fun <T> Recycler<T>.loadImage(
    url: String?,
    imageView: ImageView,
    target: Any? = null,
    modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
    onLoaded: ((Boolean) -> Unit)? = null
) {
    val path = url?.takeIf { it.isNotBlank() }
    val creator = picasso.load(path)
    target?.let { creator.tag(it) }
    modification?.invoke(this, creator)
    creator.into(imageView, object : Callback {
        override fun onSuccess() {
            onLoaded?.invoke(true)
        }

        override fun onError() {
            onLoaded?.invoke(false)
        }
    })
    // The loader calls back only for a request with an image to load.
    if (path == null)
        onLoaded?.invoke(false)
}

/** Loads the image at [url] into [imageView] for this row, as [Recycler.loadImage] does for its list. */
fun <T> RecyclerViewHolder<T>.loadImage(
    url: String?,
    imageView: ImageView,
    target: Any? = this,
    modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
    onLoaded: ((Boolean) -> Unit)? = null
) = recycler.loadImage(url, imageView, target, modification, renderedCallback(onLoaded))
