// Stand-in for com.sendbird.calls.internal.pc.PeerConnectionClientStatus of the SendBird Calls SDK
// (not served): the status a peer connection client is created with.
package com.sendbird.calls.internal.pc

enum class PeerConnectionClientStatus {
    ACTIVE
}
