package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.ApiUrls
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.model.PendingDesign
import com.dorderio.app.model.PendingRequest
import com.dorderio.app.network.ws.subscribePendingDesign
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Designs made from a template without the user: a push ("go": "auto_create") names the template,
 * the back-end makes the design, and the user is taken to it when the app is in front.
 */
object TemplateAutomation {
    /**
     * Has the back-end make a design from the template of the push [data] ("templates/<id>/auto_create");
     * when [inForeground], opens the new design's format. True when the design was made.
     */
    suspend fun handlePush(context: Context, data: JSONObject, inForeground: Boolean): Boolean {
        val templateId = data.optString("template_id").takeIf { it.isNotEmpty() } ?: return false
        val (project, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "templates/$templateId/auto_create", MethodType.POST,
                data.toRequestBody(), doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        if (project == null || status / 100 != 2) return false
        // A design that the back-end still makes is told ready over the pending-designs socket
        val designId = project.optString("design_id")
        if (project.optString("status") == "pending" && designId.isNotEmpty())
            context.subscribePendingDesign(PendingDesign(designId, templateId))
        if (inForeground) {
            val format = project.optString("format_id").takeIf { it.isNotEmpty() } ?: data.optString("format_id")
            if (format.isNotEmpty()) RedirectTarget.FORMAT.redirect(context, format)
        }
        return true
    }

    /** The subscriptions of pending designs that wait to be told ready. */
    private val pendingRequests = CopyOnWriteArrayList<PendingRequest>()

    fun loadPendingRequests(): List<PendingRequest> = pendingRequests.toList()

    fun savePendingRequest(request: PendingRequest) {
        if (request !in pendingRequests) pendingRequests.add(request)
    }

    /** Forgets the subscription of design [designId], which is ready. */
    fun removePendingRequest(designId: String) {
        pendingRequests.removeAll { runCatching { JSONObject(it.message).optString("design_id") }.getOrNull() == designId }
    }
}
