package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.contactSupport
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.reportException

/** The base of the design editors: the activity that the pickers and brand kit panels add their elements to. */
abstract class EditorActivity : ToolbarActivity() {
    companion object {
        /** Reports [t] ([message] with it) of [activity]'s editor at [priority]. */
        fun logError(priority: Int, activity: DesignEditorActivity?, message: String?, t: Throwable) =
            reportException(if (message == null) t else Exception(message, t))

        /** Reports [t] and shows the program's error in [activity]. */
        fun handleError(priority: Int, activity: DesignEditorActivity?, message: String?, t: Throwable) {
            logError(priority, activity, message, t)
            activity?.onLoadError(t)
        }

        /**
         * The actions that the action bar offers for [elements]: with [kind] 3, for the page's
         * background; else for the selection (or [elements] when nothing is selected).
         */
        fun getElementActions(kind: Int, activity: DesignEditorActivity, elements: List<EditorElement>?, all: Boolean): List<ElementAction> {
            val of = if (kind == 3) activity.elements.filter { it.isBackground() } else activity.getCanvasElements().ifEmpty { elements.orEmpty() }
            return activity.buildElementActions(of)
        }

        fun handleEditorError(activity: DesignEditorActivity, additional: Throwable) = handleError(6, activity, null, additional)

        /** Opens the support form of [activity] about [reason], with [error] in its details. */
        fun contactSupport(activity: DesignEditorActivity, reason: String, error: Throwable) =
            activity.contactSupport(Support.LIVE_BUG, reason, error)
    }
}
