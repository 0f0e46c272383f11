package com.dorderio.dynamic

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.dorderio.core.base.Pager
import com.dorderio.core.base.activity
import com.dorderio.core.util.Toaster
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.model.LinkTapEvent
import com.solrelix.dorderio.R
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * The PDF viewer's callbacks for the pager that shows it: [kind] 0 when the document has loaded,
 * 1 when the page changes, 2 when it could not be shown.
 */
class PdfCallback(private val kind: Int, private val pagerRef: WeakReference<Pager>) :
    OnLoadCompleteListener, OnPageChangeListener, OnErrorListener {

    override fun loadComplete(nbPages: Int) {
        if (kind == 0) pagerRef.get()?.activity?.progressVisibility = View.GONE
    }

    // The viewer keeps its own page; nothing else follows it.
    override fun onPageChanged(page: Int, pageCount: Int) {}

    override fun onError(t: Throwable) {
        if (kind != 2) return
        val activity = pagerRef.get()?.activity ?: return
        activity.progressVisibility = View.GONE
        Toaster.show(activity, activity.getString(R.string.we_could_not_process_your_request_at_this_time))
    }
}

/** Follows a tapped link: a web link in the browser, a page link to its page (kept in [lastPage]). */
class PdfLinkHandler(
    private val viewRef: WeakReference<PDFView>,
    private val lastPage: Ref.IntRef,
    private val pagerRef: WeakReference<Pager>
) : LinkHandler {
    override fun handleLinkEvent(event: LinkTapEvent) {
        val link = event.link
        val uri = link.uri
        if (!uri.isNullOrEmpty()) {
            try {
                pagerRef.get()?.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            } catch (e: ActivityNotFoundException) {
                // No installed app handles this link; the tap is ignored.
            }
        } else {
            val page = link.destPageIdx ?: return
            lastPage.element = page
            viewRef.get()?.jumpTo(page, true)
        }
    }
}
