// Stand-in for com.sendbird.calls.internal.pc.PeerConnectionClientFactory of the SendBird Calls
// SDK (not served): makes peer connection clients.
package com.sendbird.calls.internal.pc

import android.content.Context

object PeerConnectionClientFactory {
    fun createPeerConnectionClient(
        context: Context,
        isVideoCall: Boolean,
        isDirectCall: Boolean,
        status: PeerConnectionClientStatus,
        isAudioRestartNeeded: Boolean,
        isVideoRestartNeeded: Boolean,
        audioDirection: Direction,
        videoDirection: Direction
    ): PeerConnectionClient = PeerConnectionClient(
        context, isVideoCall, isDirectCall, status, isAudioRestartNeeded, isVideoRestartNeeded,
        audioDirection, videoDirection
    )
}
