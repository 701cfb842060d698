// Stand-in for com.sendbird.calls.internal.client.WebSocketClient of the SendBird Calls SDK (not
// served): the client's web socket to the calls service. There is no calls service here, so a
// connect never opens: the socket stays CONNECTING until disconnected, and a send while not
// connected fails with error 1800201 (web socket not opened).
package com.sendbird.calls.internal.client

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.WebSocketRequest
import com.sendbird.calls.internal.util.Logger

internal class WebSocketClient(private val url: String) {

    enum class ConnectionState { CONNECTING, CONNECTED, CLOSED }

    interface WebSocketEventListener {
        fun onOpened()
        fun onClosed()
        fun onCommandReceived(command: Command)
    }

    @Volatile
    var connectionState: ConnectionState = ConnectionState.CLOSED
        private set

    private var sessionToken: String = ""
    private var eventListener: WebSocketEventListener? = null

    fun setSessionToken(sessionToken: String) {
        this.sessionToken = sessionToken
    }

    fun setWebSocketEventListener(listener: WebSocketEventListener?) {
        eventListener = listener
    }

    fun isConnectingOrConnected(): Boolean =
        connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.CONNECTED

    @Synchronized
    fun connect() {
        if (isConnectingOrConnected()) return
        Logger.v("[WebSocketClient] connect($url)")
        connectionState = ConnectionState.CONNECTING
    }

    @Synchronized
    fun disconnect() {
        if (connectionState == ConnectionState.CLOSED) return
        Logger.v("[WebSocketClient] disconnect()")
        connectionState = ConnectionState.CLOSED
        eventListener?.onClosed()
    }

    fun send(request: WebSocketRequest, handler: (Command?, SendBirdException?) -> Unit) {
        if (connectionState != ConnectionState.CONNECTED) {
            handler.invoke(null, SendBirdException.getSendBirdExceptionWithMessage(1800201, "The websocket connection is not opened. requestId: ${request.requestId}"))
        }
    }
}
