/*
 * Endpoint owns one peer connection client for a room and ties it to an EndpointStateContext that
 * tracks connect, reconnect, disconnect and close. The client is built during construction, and
 * renewPeerConnectionClient swaps in a fresh one that keeps the old views, enabled flags and audio
 * device. connect and close pass straight to the state context, and onConnectionFailed forces it
 * into a disconnected state. attach sends a RoomAttachRequest with delayed retries, and only does
 * so once the endpoint has an id, can receive media and is connected.
 */
package com.sendbird.calls.internal.room.endpoint

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.room.RoomAttachRequest
import com.sendbird.calls.internal.pc.Direction
import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.pc.PeerConnectionClientFactory
import com.sendbird.calls.internal.pc.PeerConnectionClientStatus
import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.internal.room.endpoint.state.EndpointConnectedState
import com.sendbird.calls.internal.room.endpoint.state.EndpointDisconnectedState
import com.sendbird.calls.internal.room.endpoint.state.EndpointStateContext
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.runDelayed

internal class Endpoint(
    internal val roomContext: RoomContext,
    private val audioDirection: Direction,
    private val videoDirection: Direction,
    private val isVideoCall: Boolean,
    audioEnabled: Boolean,
    videoEnabled: Boolean
) {

    /**
     * Kotlin runs initializers in declaration order, so this call happens before
     * endpointStateContext and the callback fields are set. It works because
     * createPeerConnectionClient uses only constructor properties and roomContext, and the audio
     * callback reads onAudioDeviceChanged only when it fires.
     */
    init {
        createPeerConnectionClient(null, null, audioEnabled, videoEnabled, null)
    }

    private val endpointStateContext = EndpointStateContext(this, roomContext)

    /**
     * Must be non-empty before attach can send anything. It also appears in every log tag.
     */
    internal var endpointId: String? = null
    /**
     * Set only after an attach request succeeds.
     */
    internal var attachedTo: String? = null

    internal var onConnected: ((Endpoint) -> Unit)? = null
    internal var onDisconnected: ((Endpoint) -> Unit)? = null
    internal var onReconnecting: ((Endpoint) -> Unit)? = null
    internal var onReconnected: ((Endpoint) -> Unit)? = null
    internal var onClosed: ((Endpoint) -> Unit)? = null
    internal var onAudioDeviceChanged: ((AudioDevice?, Set<AudioDevice>) -> Unit)? = null

    /**
     * The first assignment happens inside init, so the client exists by the time construction
     * ends.
     */
    internal lateinit var peerConnectionClient: PeerConnectionClient

    private val tag: String
        get() = "[Endpoint][$endpointId]"

    internal fun attach(participantId: String, completionHandler: (Boolean) -> Unit) {
        Logger.v("$tag attach(participantId: $participantId)")
        // Each of the three guards below reports false through the handler without sending a
        // request.
        if (endpointId.isNullOrEmpty()) {
            Logger.v("$tag endpointId is null or empty.")
            completionHandler.invoke(false)
            return
        }
        if (!audioDirection.isReceivable && !videoDirection.isReceivable) {
            Logger.v("$tag the endpoint is not able to attach because it's not receivable.")
            completionHandler.invoke(false)
            return
        }
        if (!endpointStateContext.isConnected) {
            Logger.v("$tag endpoint is not connected yet.")
            completionHandler.invoke(false)
            return
        }
        // Counts failed sends and is shared by every call of onAttachResponse through the closure.
        var retryCounter = 0
        val command = RoomAttachRequest(
            roomContext.roomId,
            roomContext.localParticipant.participantId,
            endpointId!!,
            participantId
        )
        // Resends the same request with a growing delay until the retry limit is reached.
        fun onAttachResponse(result: Command?, error: SendBirdException?) {
            if (error == null) {
                attachedTo = participantId
                completionHandler.invoke(true)
            } else {
                Logger.e("Failed to attach to endpoint. participantId: $participantId, endpointId: $endpointId. retryCounter: $retryCounter")
                // ATTACH_RETRY_COUNTER is 3, so there are at most three sends. The first failure
                // makes the counter 1 and resends after 1000 ms. The second makes it 2 and resends
                // after 2000 ms. The third reaches 3 and reports false.
                if (++retryCounter == ATTACH_RETRY_COUNTER) {
                    completionHandler.invoke(false)
                } else {
                    runDelayed(retryCounter * 1000L) {
                        roomContext.commandSender.send(command, ::onAttachResponse)
                    }
                }
            }
        }
        // First send. Later resends reuse the same command object.
        roomContext.commandSender.send(command, ::onAttachResponse)
    }

    internal fun close(force: Boolean) {
        endpointStateContext.close(force)
    }

    internal fun connect() {
        endpointStateContext.connect()
    }

    internal fun createPeerConnectionClient(
        localVideoView: SendBirdVideoView?,
        remoteVideoView: SendBirdVideoView?,
        audioEnabled: Boolean,
        videoEnabled: Boolean,
        audioDevice: AudioDevice?
    ) {
        // The client is always built with isDirectCall true, ACTIVE status and no audio or video
        // restart.
        val peerConnectionClient = PeerConnectionClientFactory.createPeerConnectionClient(
            context = roomContext.context,
            isVideoCall = isVideoCall,
            isDirectCall = true,
            status = PeerConnectionClientStatus.ACTIVE,
            isAudioRestartNeeded = false,
            isVideoRestartNeeded = false,
            audioDirection = audioDirection,
            videoDirection = videoDirection
        )
        // View binding and audio manager startup go through SendBirdCall.runOnUIThread. The enable
        // flags and video source below are set on the calling thread.
        SendBirdCall.runOnUIThread {
            if (isVideoCall) {
                peerConnectionClient.setRemoteVideoView(remoteVideoView)
                peerConnectionClient.setLocalVideoView(localVideoView)
            }
            // The audio manager runs only when audio can be sent. A device is selected only when
            // one is given, so result is null otherwise.
            if (peerConnectionClient.audioDirection.isSendable) {
                peerConnectionClient.startAudioManager(isVideoCall) { device, availableAudioDevices ->
                    onAudioDeviceChanged?.invoke(device, availableAudioDevices)
                }
                val result = audioDevice?.let { peerConnectionClient.selectAudioDevice(it) }
                Logger.v("[Endpoint] createPeerConnection(), selectAudioDevice($audioDevice), result: $result")
            }
        }
        peerConnectionClient.setAudioEnabled(audioEnabled)
        peerConnectionClient.setVideoEnabled(videoEnabled, true)
        // The video source starts only for a video call whose video direction is sendable.
        if (peerConnectionClient.videoDirection.isSendable && isVideoCall) {
            peerConnectionClient.startVideoSource()
        }
        // The field is replaced only after setup. During a renew, the old client is already closed
        // at this point.
        this.peerConnectionClient = peerConnectionClient
    }

    internal val isReconnecting: Boolean
        get() = endpointStateContext.isReconnecting

    internal fun onConnectionFailed() {
        // Read before execute changes the state, so the new disconnected state learns whether a
        // connection had been up.
        val wasConnected = endpointStateContext.currentState is EndpointConnectedState
        endpointStateContext.execute {
            endpointStateContext.currentState = EndpointDisconnectedState(endpointStateContext, wasConnected)
        }
    }

    internal fun renewPeerConnectionClient() {
        Logger.d("[Endpoint] renewPeerConnectionClient()")
        // Everything is read from the old client before it is closed, so the new client starts
        // with the same views, enabled flags and audio device.
        val localVideoView = peerConnectionClient.localVideoView
        val remoteVideoView = peerConnectionClient.remoteVideoView
        val isAudioEnabled = peerConnectionClient.peerConnection.isAudioEnabled
        val isVideoEnabled = peerConnectionClient.peerConnection.isVideoEnabled
        val currentAudioDevice = peerConnectionClient.currentAudioDevice
        peerConnectionClient.close()
        createPeerConnectionClient(
            localVideoView, remoteVideoView, isAudioEnabled, isVideoEnabled, currentAudioDevice
        )
    }

    private companion object {
        /**
         * attach uses this as the total number of sends.
         */
        @Deprecated("should be server-defined parameter")
        private const val ATTACH_RETRY_COUNTER = 3
    }
}
