/*
 * Runs once a project is ready and opens the editor through Templates. It first decides whether
 * the shared startAtPage value survives, and only the CREATE flow can keep it.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasRestriction
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.LayoutFormat as ProjectFormat
import com.dorderio.app.model.ListItem as RecyclerItem

internal class LoadEditorCallback(
    private val templates: Templates,
    private val restrictions: JSONObject?,
    private val startAtPage: Ref.ObjectRef<Int?>,
    private val position: Int,
    private val item: RecyclerItem,
    private val itemView: View?,
    private val format: ProjectFormat?,
    private val previewOverrideUrl: String?,
    private val blankTemplateOrGrid: Boolean,
    private val templateId: Ref.ObjectRef<Long?>,
    private val editorParams: JSONObject?,
    private val useCreditStartingOnPage: Int?,
    private val skipViewer: Boolean
) : (Project?, String, Long) -> Unit {
    override fun invoke(project: Project?, projectId: String, startPage: Long) {
        // In CREATE, a premium account with the page-order restriction and fewer than two pages
        // drops the start page. For example, one page gives null while three pages keep it, and a
        // null project counts as zero pages.
        if (templates.pickFlow == PickTemplateFlow.CREATE &&
            templates.premiumAccount &&
            "function_change_page_order".hasRestriction(restrictions) &&
            (project?.pages?.size ?: 0) < 2
        )
            // startAtPage is a shared Ref, so clearing it also changes what its other holders
            // read.
            startAtPage.element = null
        else if (templates.pickFlow != PickTemplateFlow.CREATE)
            startAtPage.element = null

        templates.loadEditorForProjectAndSetFormatAndParams(
            position = position,
            item = item,
            v = itemView,
            format = format,
            addPage = false,
            project = project,
            previewUrl = previewOverrideUrl,
            isBlank = blankTemplateOrGrid,
            params = if (blankTemplateOrGrid || templateId.element != null) editorParams else null,
            projectId = projectId,
            page = startAtPage.element,
            folderId = startPage,
            hasPageNumber = useCreditStartingOnPage != null,
            skipViewer = skipViewer
        )
    }
}
