package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment

// Opening a project from a screen: a design in the design editor, a PDF at the app's PDF target.

/**
 * Readies this screen for the design editor that it starts next: shows its progress, which it
 * hides again when the editor answers (onActivityResult).
 */
fun ScreenFragment.prepareEditorLaunch() {
    setProgressVisibility(View.VISIBLE)
}

/** Opens the PDF [project] at the app's PDF target; [source] names the screen it was opened from. */
fun android.app.Activity.openPdf(project: Project, source: String) {
    Analytics.track("Open PDF", mapOf("source" to source))
    RedirectTarget.PDF.open(this, project.id, source)
}
