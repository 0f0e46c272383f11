/*
 * Routes a rendition action to the media player of the page holding its screen annotation; errors
 * go to a handler that logs a fixed message.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.internal.views.document.DocumentView
import fd.c_2

/** Executes a RenditionAction by finding its ScreenAnnotation and passing the action to the media player of its page. */
class RenditionActionExecutor(private val documentView: DocumentView) : ActionExecutor<RenditionAction> {

    override fun executeAction(action: RenditionAction, actionSender: ActionSender?): Boolean {
        val document = documentView.document ?: return false
        action.getScreenAnnotationAsync(document).o1(c_2.g()).S1(
            { screenAnnotation ->
                val pageView = documentView.getPageView(screenAnnotation.pageIndex)
                // Nothing happens if that page has no page view or the view has no media player.
                if (pageView != null) {
                    val mediaPlayer = pageView.mediaPlayer
                    mediaPlayer?.onRenditionAction(action)
                }
            },
            RenditionErrorHandler.instance,
        )
        // True means only that a document was present.
        return true
    }
}
