package com.dorderio.app.feature.gallaVex

import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.isAiDisabled
import com.dorderio.app.utilities.jsonBody
import com.dorderio.app.utilities.toastError
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The picker's side of the AI images: asks the back-end ("ai/images") for images made for the
 * picker's flow and hands those that come back on as the picker's pick ("cmdMediaListSelected").
 */
class AiScreenHandler private constructor(
    private val host: AiPickerHost,
    private val brandKitContext: BrandKitContext?,
    private val fromOnboarding: Boolean,
) {
    private var request: Job? = null

    /** The colour that the images are to be made in, as the user picked it; null for none. */
    private var color: Int? = null

    /** The last request that the back-end refused for want of a paid plan (402), to send again once Pro is unlocked. */
    private var refused: (() -> Unit)? = null

    /** True when the account may have images made by AI. */
    val isEnabled: Boolean get() = !isAiDisabled

    /** True while a request for images runs. */
    val hasPendingRequest: Boolean get() = request?.isActive == true

    /**
     * Asks for images for [flow] (the picker's own flow when null), for [reason], in the workspace
     * [initialWorkspaceId] when one is given; the images that come back, as many as the picker may
     * add, go to the screen that opened the picker under [screenId], and the AI flow ends.
     * [addButtonText] names the add button of an AI screen, which this side does not draw.
     */
    fun start(
        activity: FragmentActivity,
        flow: MediaPickingFlow?,
        screenId: String?,
        initialWorkspaceId: String,
        reason: String?,
        addButtonText: String?,
    ) {
        val pickingFlow = flow ?: host.mediaPickingFlow
        val body = JSONObject()
            .put("flow", pickingFlow.name)
            .put("logo", pickingFlow.name.contains("LOGO"))
            .put("count", host.selectionLimit)
            .put("reason", reason)
            .put("onboarding", fromOnboarding)
            .put("workspace", brandKitContext?.isWorkspace() == true)
        if (initialWorkspaceId.isNotEmpty()) body.put("workspace_id", initialWorkspaceId)
        color?.let { body.put("color", String.format("#%06X", 0xFFFFFF and it)) }

        request?.cancel()
        refused = null
        request = activity.lifecycleScope.launch {
            val answer = Repository().request<JSONObject>("ai/images", jsonBody(body))
            if (answer.status == 402) {
                refused = { start(activity, flow, screenId, initialWorkspaceId, reason, addButtonText) }
                activity.toastError()
                return@launch
            }
            val images = answer.result.takeIf { answer.isSuccess }?.optJSONArray("images")
            if (images == null) {
                activity.toastError()
                return@launch
            }
            val media = (0 until images.length()).mapNotNull { images.optJSONObject(it) }
                .filter { it.optString("url").isNotEmpty() }
                .take(host.selectionLimit)
                .map { image ->
                    Media(Media.typeOnlineUrl).also {
                        it.url = image.optString("url")
                        it.thumbUrl = image.optString("thumb_url").ifEmpty { it.url }
                        it.size = Size(image.optDouble("width", 0.0).toFloat(), image.optDouble("height", 0.0).toFloat())
                        it.description = reason
                    }
                }
            CommandEvent("cmdMediaListSelected", screenId, payload = media, flow = pickingFlow).post(10L)
            host.finishAiFlow()
        }
    }

    /** Takes the colour that the user picked for the images; null for none. */
    fun onColorPicked(color: Int?) {
        this.color = color
    }

    /** Sends again the request that the back-end refused before the user unlocked Pro. */
    fun onProUnlocked() {
        refused?.invoke()
    }

    /** Cancels the request that runs, when the picker closes. */
    fun release(activity: FragmentActivity) {
        request?.cancel()
        request = null
        refused = null
    }

    companion object {
        /**
         * A handler for the picker [resourceOwner] in [activity], in the brand kit
         * [initialBrandKitContext]; [composeView] is the picker's view for an AI screen, hidden as
         * this side draws none.
         */
        fun create(
            activity: FragmentActivity,
            resourceOwner: AiPickerHost,
            composeView: ComposeView,
            initialBrandKitContext: BrandKitContext?,
            fromOnboarding: Boolean,
        ): AiScreenHandler {
            composeView.isVisible = false
            return AiScreenHandler(resourceOwner, initialBrandKitContext, fromOnboarding)
        }
    }
}
