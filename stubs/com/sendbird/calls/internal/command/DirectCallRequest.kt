// Stand-in for com.sendbird.calls.internal.command.DirectCallRequest of the SendBird Calls SDK
// (not served): a request about a direct call, sent over the web socket or else over HTTP.
package com.sendbird.calls.internal.command

import java.util.UUID

abstract class DirectCallRequest : Request(), WebSocketRequest, ApiRequest {
    override val requestId: String = UUID.randomUUID().toString()
    override val isSessionTokenRequired: Boolean = true
    override val shortLivedToken: String? = null
}
