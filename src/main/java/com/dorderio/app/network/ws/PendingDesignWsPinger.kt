package com.dorderio.app.network.ws

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.PendingDesign
import com.dorderio.app.model.PendingRequest
import com.dorderio.app.utilities.TemplateAutomation
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps the web socket over which the back-end tells when the designs that it makes for the user
 * (the pending designs) are ready. Each design is subscribed with its [PendingRequest]; its "ready"
 * answer goes out as the command "cmdPendingDesignReady" with the design's id, and the socket is
 * let go once no design waits.
 */
object PendingDesignWsPinger {
    var socket: WsSocket? = null

    /** Tells the program of the socket's events. */
    var client: Events? = null

    private var builder: SocketBuilder? = null
    private var opened: WsSocket? = null
    private var observer: Job? = null

    /** Posts each event of the socket as the command "cmdPendingDesign" + its name, with a design id. */
    class Events {
        fun emit(event: String, designId: String? = null) =
            CommandEvent("cmdPendingDesign" + event.replaceFirstChar { it.uppercaseChar() }, string = designId)()
    }

    /** Subscribes [pendingDesign], keeping its request until the design is ready. */
    suspend fun subscribeDesign(context: Context, pendingDesign: PendingDesign) {
        TemplateAutomation.savePendingRequest(pendingDesign.request)
        subscribe(null, (context as? LifecycleOwner)?.lifecycleScope, listOf(pendingDesign.request))
    }

    /** Opens the socket if needed, runs [onOpen] once it is open, and sends [pendingRequests]. */
    suspend fun subscribe(onOpen: (suspend () -> Unit)?, scope: LifecycleCoroutineScope?, pendingRequests: List<PendingRequest>) {
        if (socket == null) {
            val socketBuilder = SocketBuilder.forUrl(ApiUrls.socketUrl).withPingInterval(30, TimeUnit.SECONDS)
            builder = socketBuilder
            socket = socketBuilder.build().also { opened = it }
            client = client ?: Events()
        }
        resumeSubscription(onOpen, scope, pendingRequests)
    }

    /** Hears what [socket] receives while [scope] (else the process) lives. */
    fun observeSocket(socket: WsSocket, scope: LifecycleCoroutineScope?) {
        if (observer?.isActive == true) return
        val launchScope = scope ?: ProcessLifecycleOwner.get().lifecycleScope
        observer = launchScope.launch {
            socket.events.collect { event ->
                if (event == WsSocket.OPEN_EVENT) {
                    client?.emit(event)
                    return@collect
                }
                val message = runCatching { JSONObject(event) }.getOrNull() ?: return@collect
                val designId = message.optString("design_id")
                if (message.optString("status") == "ready" && designId.isNotEmpty()) {
                    TemplateAutomation.removePendingRequest(designId)
                    client?.emit("ready", designId)
                    if (TemplateAutomation.loadPendingRequests().isEmpty()) launchScope.launch { unsubscribeAfterDelay() }
                }
            }
        }
    }

    /** Sends [pendingRequests], or every kept one when null. */
    suspend fun sendPendingRequests(pendingRequests: List<PendingRequest>?) = sendEachPendingRequest(pendingRequests)

    /** Closes the socket that was opened last and lets its connections go. */
    fun unsubscribeSocket() {
        observer?.cancel()
        observer = null
        opened?.close()
        opened = null
        builder?.dispose()
        builder = null
    }
}
