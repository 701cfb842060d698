// Stand-in for com.sendbird.calls.internal.room.endpoint.state.EndpointStateContext of the
// SendBird Calls SDK (not served): an endpoint's connection state. No media server is here, so a
// connect never brings the endpoint up: it stays disconnected until a state is set.
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger

internal class EndpointStateContext(
    private val endpoint: Endpoint,
    private val roomContext: RoomContext
) {
    @Volatile
    var currentState: EndpointState = EndpointDisconnectedState(this, false)

    @Volatile
    var isClosed: Boolean = false
        private set

    val isConnected: Boolean
        get() = currentState is EndpointConnectedState

    /** Disconnected after having been connected. */
    val isReconnecting: Boolean
        get() = (currentState as? EndpointDisconnectedState)?.wasConnected == true

    /** Runs a state change; changes run one at a time. */
    fun execute(block: () -> Unit) {
        synchronized(this) { block() }
    }

    fun connect() {
        Logger.v("[EndpointStateContext] connect() room: ${roomContext.roomId}, state: ${currentState.javaClass.simpleName}")
    }

    /** Closes the endpoint's peer connection client; force closes it even while connected. */
    fun close(force: Boolean) {
        execute {
            if (isClosed) return@execute
            if (!force && isConnected) {
                Logger.v("[EndpointStateContext] close() ignored: connected and not forced")
                return@execute
            }
            endpoint.peerConnectionClient.close()
            currentState = EndpointDisconnectedState(this, false)
            isClosed = true
        }
    }
}
