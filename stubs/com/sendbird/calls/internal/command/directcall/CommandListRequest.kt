// Stand-in for com.sendbird.calls.internal.command.directcall.CommandListRequest of the SendBird
// Calls SDK (not served): asks the service for the stored commands of the given calls.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Request

class CommandListRequest(val callIds: List<String>) : Request(), ApiRequest {
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.GET
    override val url: String = "/v1/direct_calls/commands"
    override val payload: String
        get() = "call_ids=" + callIds.joinToString(",")
    override val isSessionTokenRequired: Boolean = true
    override val shortLivedToken: String? = null
}
