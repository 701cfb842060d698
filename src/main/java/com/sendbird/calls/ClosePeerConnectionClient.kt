/*
 * Stops the peer connection client's audio manager when run; nothing else on the client is touched
 * here.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class ClosePeerConnectionClient(private val peerConnectionClient: PeerConnectionClient) : () -> Unit {
    override fun invoke() {
        peerConnectionClient.stopAudioManager()
    }
}
