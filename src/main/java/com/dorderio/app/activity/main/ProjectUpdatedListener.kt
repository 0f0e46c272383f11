/*
 * Applies a project-updated event. The JSON object is parsed into a project, which is stored on
 * the activity, cached under the company design URL, written into the intent and reopened in the
 * editor. If parsing fails and a project id is known, the project is refetched instead. On both
 * paths, the page-order progress is hidden only when pageAdded is set. The pages and envelopes
 * arguments are unused.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ServerUrls
import com.dorderio.app.model.Event
import com.dorderio.app.model.cacheJson
import com.dorderio.app.model.openDesign
import com.dorderio.app.utilities.companyId as brandCompanyId
import com.dorderio.app.utilities.isFreeUser
import com.dorderio.app.utilities.parseProject
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class ProjectUpdatedListener(
    private val editor: DesignEditorActivity,
    private val pageAdded: Ref.BooleanRef
) : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(editorProject: JSONObject?, pages: JSONArray?, envelopes: String?) {
        editorProject?.let {
            it.parseProject()?.let { project ->
                editor.project = project

                // isDeferredEvent is consumed once: it is read and then reset, so only the first
                // update after a deferred event leaves applyingVersion as it was.
                val pendingProjectNextRefetch = editor.isDeferredEvent
                editor.isDeferredEvent = false

                // applyingVersion is cleared only while editing and when no deferred event was
                // pending.
                if (!pendingProjectNextRefetch && editor.editing)
                    editor.applyingVersion = false

                // The raw event JSON is cached under base plus "brand/companies/<company
                // id>/designs/<project id>".
                ServerUrls.base().plus(
                    String.format(
                        "brand/companies/%1\$s/designs/%2\$s",
                        brandCompanyId,
                        project.id
                    )
                ).cacheJson(editorProject)

                editor.designId = project.designId

                // The intent is refreshed so it carries the updated project as argProject.
                editor.intent?.putExtra("argProject", project.toJson())
                editor.updateTotalPages()

                // Local images are used only for users who are not free users.
                editor.openDesign(
                    p = project,
                    designId = editor.designId,
                    restoreLastPageVisited = true,
                    useLocalImages = !isFreeUser
                )

                if (pageAdded.element)
                    Event("cmdHidePageOrderProgress").post(0L)
            } ?: run {
                if (editor.projectId != null)
                    // The progress hider runs after the refetch and reads pageAdded at that time.
                    editor.refetchWithProgress(true, ProjectUpdatedProgressHider(pageAdded))
            }
        }
    }
}
