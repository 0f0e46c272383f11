/*
 * Ignores its three arguments: when the activity has an inkiveId, it passes a CloseEditorAction to
 * org.jetbrains.anko.c.a; otherwise it only reports an exception.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.utilities.ErrorReporter

internal class CloseEditorListener(val activity: EdgelessEditorActivity) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        if (activity.inkiveId != null) {
            org.jetbrains.anko.c.a(activity, CloseEditorAction(activity))

        } else {
            ErrorReporter.report(Exception("Null projectId in closeEditor()"))
        }
    }
}
