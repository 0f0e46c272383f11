package com.dorderio.app.fragments

import android.widget.ImageView
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.squareup.picasso.RequestCreator

/**
 * Loads [url] into [imageView] for this row, with [modify] adjusting the request; [onError] hears
 * of a failure: true when there was nothing to load, false when the load itself failed.
 */
fun <T> RecyclerViewHolder<T>.loadImage(url: String?, imageView: ImageView, modify: (RequestCreator) -> Unit, onError: (Boolean) -> Unit) =
    loadImage(url, imageView, { modify(it) }) { success ->
        if (!success) onError(url.isNullOrBlank())
    }
