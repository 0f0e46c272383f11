package com.dorderio.app.network.ws

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Where a [WsSocket] stands. */
enum class SocketState { CONNECTING, OPEN, CLOSED }

/**
 * A web socket that [client] opens for [request]: its [state], and in [events] what happens on it
 * ([OPEN_EVENT] once it is open, then each text message that it receives).
 */
class WsSocket(client: OkHttpClient, request: Request) {
    @Volatile
    var state = SocketState.CONNECTING
        private set

    private val received = Channel<String>(Channel.UNLIMITED)

    val events: Flow<String> = received.receiveAsFlow()

    private val webSocket: WebSocket = client.newWebSocket(request, object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            state = SocketState.OPEN
            received.trySend(OPEN_EVENT)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            received.trySend(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            state = SocketState.CLOSED
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            state = SocketState.CLOSED
            received.close()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            state = SocketState.CLOSED
            received.close()
        }
    })

    /** Sends [message], or queues it until the socket is open; false once it is closed. */
    fun send(message: String): Boolean = webSocket.send(message)

    fun close() {
        webSocket.close(1000, null)
        state = SocketState.CLOSED
        received.close()
    }

    companion object {
        const val OPEN_EVENT = "open"
    }
}
