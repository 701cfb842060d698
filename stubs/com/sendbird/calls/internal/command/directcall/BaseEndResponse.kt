// Stand-in for the SendBird Calls SDK's end-type responses (not served):
// com.sendbird.calls.internal.command.directcall.{BaseEndResponse, CancelResponse, DeclineResponse,
// NoAnswerResponse, EndResponse, UnknownEndResponse, TimeoutResponse, ConnectionLostResponse}:
// a call ended, for the reason the type names.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Response

abstract class BaseEndResponse : Response(), ApiResponse

class CancelResponse : BaseEndResponse()

class DeclineResponse : BaseEndResponse()

class NoAnswerResponse : BaseEndResponse()

class EndResponse : BaseEndResponse()

class UnknownEndResponse : BaseEndResponse()

class TimeoutResponse : BaseEndResponse()

class ConnectionLostResponse : BaseEndResponse()
