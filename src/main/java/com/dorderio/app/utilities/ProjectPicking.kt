package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.dynamic.VideoEditorActivity
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.launchService
import kotlinx.coroutines.launch

// What the PDF list does with the projects that the user picks in it: exports, merges and the
// checks that come before them.

/** Exports [project] as [format]; the same step as [exportPdf], under the name the PDF list uses. */
fun Fragment.exportProject(project: Project, format: ExportFormat, source: String): Boolean = exportPdf(project, format, source)

/**
 * Merges the PDFs of [projects], in the order in which they were picked, into one: they wait in
 * [Cache.pdfsToMerge] for the conversion service, which starts with the first one. False when
 * fewer than two can be merged.
 */
fun Fragment.mergePdfs(projects: List<Project>, source: String): Boolean {
    val activity = activity ?: return false
    if (projects.size < 2) return false
    Cache.pdfsToMerge.clear()
    Cache.pdfsToMerge.addAll(projects)
    Analytics.track("Merge PDFs", mapOf("source" to source, "count" to projects.size.toString()))
    val first = projects.first()
    activity.launchService(
        createIntent(activity, PdfConvertService::class.java,
            "index" to PdfConvertService.Action.MERGE_PDF.ordinal,
            "item" to first.localPath.ifEmpty { first.filePath.ifEmpty { first.link() } }
        ).setData(null)
    )
    return true
}

/**
 * Reads the app's configuration again, so that what the user may download is known anew, and
 * tells [onChecked] whether it could be read.
 */
fun FragmentActivity?.checkAvailability(onChecked: (Boolean) -> Unit) {
    val activity = this ?: return
    activity.lifecycleScope.launch {
        onChecked(Dorderio.configRepository.refresh())
    }
}

/** Tells the user that the check failed, so that he tries again at once. */
fun Fragment.retryInstantly() = toastError()

/**
 * Offers the upgrade to the user for [reason]; [unlockId] and [unlockItemTitle] name what the
 * upgrade would unlock, and the answer goes back to [fragment].
 */
@Suppress("UNUSED_PARAMETER")
fun Activity?.showUpgrade(reason: String, unlockId: String? = null, unlockItemTitle: String? = null, fragment: Fragment? = null) =
    openUpgrade(reason)

/** Opens [project] in the design editor. */
fun Fragment.openEditor(project: Project) {
    val activity = activity ?: return
    startActivity(createIntent(activity, DesignEditorActivity::class.java, "argProjectId" to project.id, "argProject" to project.toJsonString()))
}

/** The intent that opens the video editor with [params] ("argProjectId" names the project); null without an activity. */
fun videoEditorIntent(fragment: Fragment, vararg params: Pair<String, Any?>): Intent? =
    fragment.activity?.let { createIntent(it, VideoEditorActivity::class.java, *params) }
