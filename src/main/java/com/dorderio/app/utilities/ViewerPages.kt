package com.dorderio.app.utilities

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.create.ViewerOverview
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.core.base.PagerHost
import com.solrelix.dorderio.R
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.CoroutineScope

/** Whether PDFs can be shown in the app, on the device. */
fun canOpenPdf(): Boolean = opensPdfDirectly

/** Closes the page overview that the viewer shows. */
fun PagerHost.dismissOverview() {
    val activity = fragment?.activity ?: toolbarActivity ?: return
    val manager = activity.supportFragmentManager
    val overviews = manager.fragments.filterIsInstance<ViewerOverview>()
    if (overviews.isEmpty()) return
    manager.beginTransaction().apply { overviews.forEach { remove(it) } }.commitAllowingStateLoss()
}

/**
 * The size that a page of [size] takes in the overview strip: fitted, keeping its shape, into a
 * square of the strip's size less [extraWidth] and [extraHeight] (the row's margins).
 */
fun Fragment.fitSize(size: Size, extraWidth: Int = 0, extraHeight: Int = 0): Size {
    if (size.width <= 0f || size.height <= 0f) return Size(0, 0)
    val strip = resources.getDimensionPixelSize(R.dimen.viewer_overview_size).toFloat()
    val scale = minOf((strip - extraWidth) / size.width, (strip - extraHeight) / size.height)
    return Size(size.width * scale, size.height * scale)
}

/**
 * Shows the page at [position] of [project]'s PDF in [imageView], drawn at [size] on the device
 * (again when it is not a [thumbnail] of an earlier drawing), while [isCurrentPage] holds;
 * [modify] adjusts the request (its second argument tells whether the picture fades in).
 */
fun renderPdfPageThumb(
    activity: Activity,
    project: Project,
    position: Int,
    imageView: ImageView,
    size: RenderSize,
    thumbnail: Boolean,
    scope: CoroutineScope,
    isCurrentPage: () -> Boolean,
    modify: (RequestCreator, Boolean) -> Unit
) {
    val host = activity as? FragmentActivity ?: return
    host.loadPdfPageIntoView(project, position, imageView, size, !thumbnail) { creator, fade ->
        if (isCurrentPage()) modify(creator, fade)
    }
}
