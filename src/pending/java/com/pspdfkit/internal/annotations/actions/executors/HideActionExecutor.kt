/*
 * Applies a hide action to the annotations it targets: each one's visibility flags are rewritten,
 * then the document view is told of the whole list at once; failures go to the shared hide error
 * handler.
 */
package com.pspdfkit.internal.annotations.actions.executors

import android.annotation.SuppressLint
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.views.document.DocumentView
import fd.c_2

/** Executes a HideAction by hiding or showing its target annotations. */
class HideActionExecutor(private val documentView: DocumentView) : ActionExecutor<HideAction> {

    @SuppressLint("CheckResult")
    override fun executeAction(action: HideAction, actionSender: ActionSender?): Boolean {
        val document = documentView.document ?: return false

        action.getAnnotationsAsync(document).q4(c_2.g()).d6(
            { annotations ->
                for (annotation in annotations) {
                    val flags = annotation.flags

                    // Both flags are cleared whatever the direction, so HIDDEN alone decides
                    // visibility; for example INVISIBLE plus HIDDEN with a show action ends with
                    // neither flag.
                    flags.remove(AnnotationFlags.INVISIBLE)
                    flags.remove(AnnotationFlags.NOVIEW)

                    if (action.shouldHide()) {
                        flags.add(AnnotationFlags.HIDDEN)
                    } else {
                        flags.remove(AnnotationFlags.HIDDEN)
                    }

                    annotation.flags = flags
                }

                documentView.notifyAnnotationsChanged(annotations)
            },
            HideActionErrorHandler.instance,
        )

        return true
    }
}
