// Stand-in for the SendBird Calls SDK's end-type requests (not served):
// com.sendbird.calls.internal.command.directcall.{BaseEndRequest, CancelRequest, DeclineRequest,
// NoAnswerRequest, EndRequest, UnknownEndRequest, TimeoutRequest, ConnectionLostRequest}.
// Each ends a call for its reason and is answered by the end response of the same reason.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.DirectCallRequest

abstract class BaseEndRequest(val callId: String, val endReason: String) : DirectCallRequest() {
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val url: String
        get() = "/v1/direct_calls/$callId/end"
    override val payload: String
        get() = "{\"call_id\":\"$callId\",\"end_reason\":\"$endReason\"}"

    /** The answer to this request: the end response of the same reason. */
    abstract fun toResponse(): BaseEndResponse
}

class CancelRequest(callId: String) : BaseEndRequest(callId, "canceled") {
    override fun toResponse(): BaseEndResponse = CancelResponse()
}

class DeclineRequest(callId: String) : BaseEndRequest(callId, "declined") {
    override fun toResponse(): BaseEndResponse = DeclineResponse()
}

class NoAnswerRequest(callId: String) : BaseEndRequest(callId, "no_answer") {
    override fun toResponse(): BaseEndResponse = NoAnswerResponse()
}

class EndRequest(callId: String) : BaseEndRequest(callId, "completed") {
    override fun toResponse(): BaseEndResponse = EndResponse()
}

class UnknownEndRequest(callId: String) : BaseEndRequest(callId, "unknown") {
    override fun toResponse(): BaseEndResponse = UnknownEndResponse()
}

class TimeoutRequest(callId: String) : BaseEndRequest(callId, "timed_out") {
    override fun toResponse(): BaseEndResponse = TimeoutResponse()
}

class ConnectionLostRequest(callId: String) : BaseEndRequest(callId, "connection_lost") {
    override fun toResponse(): BaseEndResponse = ConnectionLostResponse()
}
