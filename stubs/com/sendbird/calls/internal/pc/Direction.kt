// Stand-in for com.sendbird.calls.internal.pc.Direction of the SendBird Calls SDK (not served):
// which ways a media track flows.
package com.sendbird.calls.internal.pc

enum class Direction(val isSendable: Boolean, val isReceivable: Boolean) {
    SEND_RECV(true, true),
    SEND_ONLY(true, false),
    RECV_ONLY(false, true),
    INACTIVE(false, false)
}
