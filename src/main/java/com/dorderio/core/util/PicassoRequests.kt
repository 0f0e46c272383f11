package com.dorderio.core.util

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.appContext
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/** The program's image loader. */
val picasso: Picasso get() = Picasso.with(appContext)

fun picasso(): Picasso = picasso

/** A request for the image at [url]; a null url loads nothing and shows the placeholder. */
fun picassoRequest(url: String?): RequestCreator = picasso.load(url)

fun picassoFor(url: String?): RequestCreator = picasso.load(url)

fun requestImage(url: String?, priority: Picasso.Priority): RequestCreator = picasso.load(url).priority(priority)

fun load(file: File): RequestCreator = picasso.load(file)

fun loadRequest(file: File): RequestCreator = picasso.load(file)

fun RequestCreator.resize(width: Float, height: Float): RequestCreator = resize(width.roundToInt(), height.roundToInt())

/**
 * Scales the image down to [maxWidth] wide or [maxHeight] high, keeping its shape; 0 leaves that side
 * free. Returns the bounds given.
 */
fun RequestCreator.resizeWithin(maxWidth: Int, maxHeight: Int): Point {
    if (maxWidth > 0 || maxHeight > 0) resize(maxWidth, maxHeight).onlyScaleDown()
    if (maxWidth > 0 && maxHeight > 0) centerInside()
    return Point(maxWidth, maxHeight)
}

/** Shows [drawable] while loading; without [fade] the image shows without fading in. */
fun RequestCreator.withPlaceholder(drawable: Drawable?, fade: Boolean): RequestCreator {
    if (drawable != null) placeholder(drawable) else noPlaceholder()
    if (!fade) noFade()
    return this
}

fun RequestCreator.withPlaceholder(@DrawableRes res: Int): RequestCreator = placeholder(res)

fun RequestCreator.withPlaceholderRes(@DrawableRes res: Int): RequestCreator = placeholder(res)

fun RequestCreator.placeholderResource(@DrawableRes res: Int): RequestCreator = placeholder(res)

fun RequestCreator.placeholderOf(drawable: Drawable): RequestCreator = placeholder(drawable)

/** Shows [drawable], when there is one, while loading. */
fun RequestCreator.withOptionalPlaceholder(drawable: Drawable?): RequestCreator = drawable?.let { placeholder(it) } ?: this

fun RequestCreator.setPlaceholder(drawable: Drawable?, fade: Boolean = true): RequestCreator = withPlaceholder(drawable, fade)

fun RequestCreator.placeholderFrom(drawable: Drawable?, fade: Boolean): RequestCreator = withPlaceholder(drawable, fade)

fun RequestCreator.placeholderDrawable(drawable: Drawable?, fade: Boolean): RequestCreator = withPlaceholder(drawable, fade)

/** Loads into [target] and then calls [onLoaded] with whether the image came; [host] is held weakly. */
fun <H : Any> RequestCreator.into(target: ImageView, host: H, onLoaded: H.(Boolean) -> Unit) {
    val hostRef = WeakReference(host)
    into(target, object : Callback {
        override fun onSuccess() {
            hostRef.get()?.onLoaded(true)
        }

        override fun onError() {
            hostRef.get()?.onLoaded(false)
        }
    })
}

/** Loads into [target], then calls [onLoaded] with [fragment] and whether the image came, while the fragment is alive. */
fun <F : Fragment> RequestCreator.loadInto(target: ImageView, fragment: F, onLoaded: (F, Boolean) -> Unit) =
    into(target, fragment) { loaded -> if (isAlive) onLoaded(this, loaded) }

/** Loads into [target] while [progress] shows, then hides it and calls [onSuccess] or [onError]. */
fun RequestCreator.intoWithProgress(target: ImageView, progress: View, onSuccess: (() -> Unit)?, onError: (() -> Unit)?) {
    progress.visibility = View.VISIBLE
    into(target, progress) { loaded ->
        visibility = View.GONE
        if (loaded) onSuccess?.invoke() else onError?.invoke()
    }
}
