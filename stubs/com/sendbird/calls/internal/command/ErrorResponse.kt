// Stand-in for com.sendbird.calls.internal.command.ErrorResponse of the SendBird Calls SDK (not
// served): the service's answer that a request failed, with its error code and message.
package com.sendbird.calls.internal.command

class ErrorResponse(val code: Int, val message: String?) : Response(), ApiResponse
