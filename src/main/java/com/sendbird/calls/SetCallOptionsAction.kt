/*
 * Copies the call's current callOptions onto the peer connection client when run; does nothing if
 * there is no client.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class SetCallOptionsAction(
    private val peerConnectionClient: PeerConnectionClient?,
    private val directCall: DirectCallImpl
) : () -> Unit {
    override fun invoke() {
        peerConnectionClient?.callOptions = directCall.callOptions
    }
}
