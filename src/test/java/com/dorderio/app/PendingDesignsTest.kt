/*
 * Checks that a design queued by a push is reported ready over the socket, and that the socket's
 * event flow ends when the upgrade fails. In the first test the instance registers on the default
 * EventBus, so onEvent collects every CommandEvent posted while the test runs. handlePush queues
 * one pending request, the readiness arrives over the socket URL stored in preferences, and the
 * queue is then expected to be empty. The second test only wraps a plain HTTP URL in WsSocket and
 * collects its events.
 */
package com.dorderio.app

import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.ws.WsSocket
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.defaultPrefs
import de.greenrobot.event.EventBus
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A design that the backend still makes is told ready over the pending-designs web socket. */
@RunWith(RobolectricTestRunner::class)
class PendingDesignsTest : SignedInRun() {
    /**
     * A copy-on-write list lets the polling loop read events while they are appended from
     * whichever thread posts them.
     */
    private val heard = CopyOnWriteArrayList<CommandEvent>()

    @Suppress("unused")
    fun onEvent(event: CommandEvent) {
        heard += event
    }

    @After
    fun stopListening() = EventBus.getDefault().unregister(this)

    @Test
    fun anAutoCreatedDesignIsToldReadyOverTheSocket() {
        defaultPrefs.edit().putString("api_socket_url", backend.socketUrl()).commit()
        EventBus.getDefault().register(this)

        assertTrue(runBlocking { TemplateAutomation.handlePush(context, JSONObject().put("template_id", "101"), false) })
        assertEquals(1, TemplateAutomation.loadPendingRequests().size)
        idleUntil { heard.any { it.command == "cmdPendingDesignReady" } }
        val ready = heard.firstOrNull { it.command == "cmdPendingDesignReady" }
        assertTrue(ready?.string?.isNotEmpty() == true)
        assertTrue(TemplateAutomation.loadPendingRequests().isEmpty())
    }

    @Test
    fun theSocketsEventsEndWhenItsConnectionFails() {
        // The backend's plain web server answers no web-socket upgrade.
        val socket = WsSocket(OkHttpClient(), Request.Builder().url(baseUrl).build())
        // A refused upgrade must complete the events flow with nothing emitted. The 15-second
        // timeout turns a flow that never ends into a test failure.
        assertEquals(emptyList<String>(), runBlocking { withTimeout(15_000) { socket.events.toList() } })
    }
}
