// Stand-in for com.sendbird.calls.internal.command.WebSocketResponse of the SendBird Calls SDK
// (not served): a web socket answer, carrying the id of the request it answers.
package com.sendbird.calls.internal.command

interface WebSocketResponse {
    val requestId: String
}
