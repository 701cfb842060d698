// Stand-in for com.sendbird.calls.internal.command.WebSocketRequest of the SendBird Calls SDK (not
// served): a request that can go over the web socket, matched to its answer by request id.
package com.sendbird.calls.internal.command

interface WebSocketRequest {
    val requestId: String
}
