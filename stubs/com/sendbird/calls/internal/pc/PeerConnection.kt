// Stand-in for the SendBird Calls SDK's peer connection (not served), the type of
// PeerConnectionClient.peerConnection: whether its audio and video tracks are on. No media flows
// here (no WebRTC, no calls service).
package com.sendbird.calls.internal.pc

class PeerConnection {
    @Volatile
    var isAudioEnabled: Boolean = false
        internal set

    @Volatile
    var isVideoEnabled: Boolean = false
        internal set
}
