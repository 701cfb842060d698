/*
 * Routes outgoing requests to either the WebSocket client or the API client, and routes incoming
 * commands from the socket, from push messages and from command-list retrieval on to the event
 * receiver or to a response handler. For a DirectCallRequest, send records an AckHandler under its
 * requestId; when a WebSocketResponse with that id comes back, route removes the entry, stops its
 * timer and uses its handler. Sequential commands are first buffered in a SequenceManager per
 * identifier, and that manager's listener feeds route. Every handler and receiver call is run on
 * one single-thread executor. init must be called first: until then the clients and receiver are
 * null and most calls do nothing.
 */
package com.sendbird.calls.internal.client

import android.text.TextUtils
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.internal.command.DirectCallSnapshotCommand
import com.sendbird.calls.internal.command.ErrorResponse
import com.sendbird.calls.internal.command.FcmPushCommand
import com.sendbird.calls.internal.command.InternalCommand
import com.sendbird.calls.internal.command.PushCommand
import com.sendbird.calls.internal.command.Request
import com.sendbird.calls.internal.command.Response
import com.sendbird.calls.internal.command.Sequential
import com.sendbird.calls.internal.command.WebSocketConnectedCommand
import com.sendbird.calls.internal.command.WebSocketRequest
import com.sendbird.calls.internal.command.WebSocketResponse
import com.sendbird.calls.internal.command.directcall.CommandListRequest
import com.sendbird.calls.internal.command.directcall.CommandListResponse
import com.sendbird.calls.internal.command.directcall.OtherDeviceAcceptedPushCommand
import com.sendbird.calls.internal.command.directcall.OtherDeviceDeclinedPushCommand
import com.sendbird.calls.internal.model.CommandList
import com.sendbird.calls.internal.util.Logger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class CommandRouter : CommandSender {
    private var apiClient: ApiClient? = null
    private var webSocketClient: WebSocketClient? = null
    /**
     * One-shot callback set by connectWebSocket(openListener); onOpened runs it once and then
     * clears it.
     */
    private var testWebSocketOpenListener: (() -> Unit)? = null
    protected var eventReceiver: EventReceiver? = null

    /**
     * This is null until init supplies an ApiClient, and it is read each time rather than cached.
     */
    private val clientId: String?
        get() = apiClient?.clientId
    /**
     * All handler and receiver callbacks go through this one thread, so they run one at a time in
     * the order they were submitted.
     */
    private val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * One SequenceManager per Sequential identifier, created on first use and never removed here.
     */
    private val sequenceManagers: MutableMap<String, SequenceManager> = ConcurrentHashMap()
    /**
     * Pending direct-call requests keyed by requestId; an entry is removed either when its
     * response arrives or when its ack timer fires, whichever comes first.
     */
    private val acks: MutableMap<String, AckHandler> = ConcurrentHashMap()

    /**
     * When true, direct-call requests skip the socket and go through apiClient even while the
     * socket is connected.
     */
    internal var isApiOnlyMode = false

    private val webSocketEventListener = object : WebSocketClient.WebSocketEventListener {
        override fun onOpened() {
            testWebSocketOpenListener?.invoke()
            testWebSocketOpenListener = null

            // Goes straight to route with no handler, so it skips the Sequential buffering.
            route(WebSocketConnectedCommand(), null, null)
        }

        override fun onClosed() {

        }

        override fun onCommandReceived(command: Command) {
            // Socket messages carry no handler of their own; for responses, route recovers it from
            // acks by requestId.
            handleReceivedCommand(command, null, null)
        }
    }

    override fun connectWebSocket() {
        webSocketClient?.let {
            it.connect()
        }
    }

    internal fun connectWebSocket(openListener: (() -> Unit)?) {
        // The listener is only fired when a later connect actually opens the socket.
        testWebSocketOpenListener = openListener
        webSocketClient?.connect()

    }

    override fun destroy() {
        Logger.v("[CommandRouter] destroy()")
        webSocketClient?.disconnect()
        // Resets the token held by both clients through setSessionToken, after the socket has been
        // disconnected.
        setSessionToken("")
    }

    internal fun disconnectWebSocket() {
        webSocketClient?.disconnect()
    }

    private fun runOnSingleThreadPool(runnable: Runnable) {
        // Work submitted after the executor is shut down is dropped without running.
        if (!singleThreadExecutor.isShutdown) {
            singleThreadExecutor.execute(runnable)
        }
    }

    /**
     * PushCommand and InternalCommand are passed to eventReceiver and return early, so any handler
     * passed with them is ignored. For everything else, the handler is invoked on the executor,
     * with an error built from the payload if the command is an ErrorResponse.
     */
    private fun route(command: Command?, e: SendBirdException?, fn: ((command: Command?, e: SendBirdException?) -> Unit)?) {
        var error = e
        var responseHandler = fn
        Logger.v("[CommandRouter] route(command: $command, e: $e)")
        if (command is PushCommand) {
            runOnSingleThreadPool {
                eventReceiver?.onPushCommandReceived(command)
            }
            return
        }

        if (command is InternalCommand) {
            runOnSingleThreadPool {
                eventReceiver?.dispatchInternalCommand(command)
            }
            return
        }

        if (command is Response) {
            if (command is ErrorResponse) {
                error = SendBirdException.getSendBirdExceptionWithMessage(command.code, command.message)
            }

            if (command is WebSocketResponse) {
                val requestId = command.requestId
                // Responses without a requestId keep the handler the caller passed in; no ack
                // entry is touched.
                if (!TextUtils.isEmpty(requestId)) {
                    // remove makes the match one-shot: a second response with the same id, or one
                    // arriving after the timeout removed the entry, finds nothing here.
                    acks.remove(requestId)?.let {
                        it.cancelAckTimer()
                        responseHandler = it.responseHandler
                    }
                }
            }
        }
        runOnSingleThreadPool {
            responseHandler?.invoke(command, error)
        }
    }

    private fun setWebSocketClient(webSocketClient: WebSocketClient?) {
        this.webSocketClient = webSocketClient
        this.webSocketClient?.setWebSocketEventListener(webSocketEventListener)
    }

    internal open fun handleReceivedCommand(
        command: Command?,
        error: SendBirdException?,
        responseHandler: ((command: Command?, e: SendBirdException?) -> Unit)?
    ) {
        if (command is Sequential) {
            val identifier = command.identifier
            // Locking the map makes the lookup, creation and first insert one step, so two threads
            // with the same identifier cannot create two managers.
            synchronized(sequenceManagers) {
                var sequenceManager = sequenceManagers[identifier]
                if (sequenceManager == null) {
                    sequenceManager = SequenceManager()
                    // Commands released by the manager are routed with no error and no handler;
                    // both arguments of handleReceivedCommand are dropped for Sequential commands.
                    sequenceManager.setListener { command ->
                        route(command as Command, null, null)
                    }
                    sequenceManagers[identifier] = sequenceManager

                    sequenceManager.insert(command)
                } else {
                    sequenceManager.insert(command)
                }
            }
        } else {
            route(command, error, responseHandler)
        }
    }

    internal fun init(apiClient: ApiClient, webSocketClient: WebSocketClient, eventReceiver: EventReceiver) {
        Logger.v("[CommandRouter] init()")
        this.apiClient = apiClient
        // The router's listener is attached to the client here, so socket events reach this router
        // only after init.
        setWebSocketClient(webSocketClient)
        this.eventReceiver = eventReceiver
    }

    override fun onPushMessageReceived(command: Command) {
        // Push messages of any other Command type are ignored.
        if (command is FcmPushCommand) {
            handleReceivedCommand(command, null, null)
        }
    }

    override fun retrieveCommands(callIds: List<String>) {
        Logger.v("[CommandRouter] retrieveCommands(callIds: $callIds)")
        send(CommandListRequest(callIds)) { command, error ->
            if (command is CommandListResponse) {
                var commandLists = command.commandLists
                val newCommandLists = mutableListOf<CommandList>()
                for (p in commandLists) {
                    // A CALLER entry is kept only when this client placed the call. Example:
                    // clientId "a" and callerClientId "b" means the entry is dropped, while every
                    // CALLEE entry passes this filter.
                    if (p.userRole != DirectCallUserRole.CALLER || clientId == p.callerClientId) {
                        newCommandLists.add(p)
                    }
                }
                commandLists = newCommandLists

                for (item in commandLists) {
                    Logger.v("[CommandRouter] myClientId: $clientId, commandList: $item")

                    // Only the callee side handled on another client gets here.
                    if (item.userRole == DirectCallUserRole.CALLEE && !TextUtils.equals(clientId, item.calleeClientId)) {
                        val acceptResponse = item.acceptResponse
                        if (acceptResponse != null) {
                            handleReceivedCommand(OtherDeviceAcceptedPushCommand(acceptResponse.callId), null, null)
                            // Once the call was accepted elsewhere, the commands and snapshot for
                            // this entry are skipped.
                            continue
                        }
                        item.declineResponse?.also {
                            // A decline elsewhere is routed directly, and processing still
                            // continues into the commands and snapshot below.
                            route(OtherDeviceDeclinedPushCommand(it), null, null)
                        }
                    }

                    val callId = item.callId
                    val snapshot = item.snapshot
                    for (commandToProcess in item.commands) {
                        // Stored commands are replayed through the same path as live socket
                        // messages, so Sequential ones are buffered per identifier.
                        handleReceivedCommand(commandToProcess, null, null)
                    }
                    // The snapshot is routed after the entry's commands have been handed on.
                    route(DirectCallSnapshotCommand(callId, snapshot), null, null)
                }
            }
        }
    }

    override fun send(request: Request?, responseHandler: ((command: Command?, e: SendBirdException?) -> Unit)?) {
        if (request is DirectCallRequest) {
            val rId = request.requestId
            // Without a handler no ack is recorded, so there is no timeout either. The ack is
            // recorded before either transport is used.
            if (responseHandler != null) {
                acks[rId] = AckHandler(rId, responseHandler)
            }

            val state = webSocketClient?.connectionState ?: WebSocketClient.ConnectionState.CLOSED
            // The cast below requires every DirectCallRequest to also be a WebSocketRequest, or it
            // throws ClassCastException.
            if (state == WebSocketClient.ConnectionState.CONNECTED && !isApiOnlyMode) {
                webSocketClient?.let {
                    it.send(request as WebSocketRequest) { command: Command?, error: SendBirdException? ->
                        handleReceivedCommand(command, error, responseHandler)
                    }
                }
            } else {
                // Falling back to the API also starts a reconnect, unless the socket is already
                // connecting or connected. The request itself is not queued for the socket.
                if (webSocketClient?.isConnectingOrConnected() == false) {
                    webSocketClient?.connect()
                }
                apiClient?.send(request) { command, error ->
                    handleReceivedCommand(command, error, responseHandler)
                }
            }
        } else if (request is ApiRequest) {
            apiClient?.send(request) { command, error ->
                handleReceivedCommand(command, error, responseHandler)
            }
        }
    }

    override fun setSessionToken(sessionToken: String) {
        Logger.v("[CommandRouter] setSessionToken()")
        apiClient?.sessionToken = sessionToken
        webSocketClient?.setSessionToken(sessionToken)
    }

    /**
     * Each instance owns its own Timer, which starts counting as soon as the instance is
     * constructed.
     */
    inner class AckHandler(
        val requestId: String,
        val responseHandler: (command: Command?, e: SendBirdException?) -> Unit
    ) {
        val timer = Timer()

        init {
            // Fails the request with an ack timeout if no response arrives within 60 seconds
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Removing the entry first means a response arriving later finds no handler in
                    // route.
                    acks.remove(requestId)
                    // The timeout passes through handleReceivedCommand with a null command, so the
                    // error reaches the handler on the executor.
                    handleReceivedCommand(
                        null,
                        SendBirdException.getSendBirdExceptionWithMessage(
                            1800203,
                            "Ack Timeout. requestId: $requestId"
                        ),
                        responseHandler
                    )
                }
            }, 60000L)
        }

        /**
         * Called by route when the matching response is found; it cancels the Timer, so the
         * timeout never fires.
         */
        fun cancelAckTimer() {
            timer.cancel()
        }
    }
}
