/*
 * Completes an end-type request (cancel, decline, no answer, end, timeout, connection lost or
 * unknown) by feeding a response into the call's state manager. A real server reply is used when
 * one arrives without an error; otherwise a locally built response of the matching kind is handed
 * over together with the error, so the state manager sees an end response even when the request
 * failed.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.ConnectionLostRequest
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse

internal class SendBaseEndRequestHandler(
    private val request: BaseEndRequest,
    private val directCall: DirectCallImpl
) : (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // Both conditions are needed: a reply that comes with an error is discarded in favour of
        // the synthesized one.
        if (command != null && e == null) {
            directCall.stateManager.handleReceivedCommand(command)
        } else {
            // Without a server response, synthesize the matching end response locally
            val response: BaseEndResponse? = when (request) {
                is CancelRequest -> {
                    CancelResponse()
                }
                is DeclineRequest -> {
                    DeclineResponse()
                }
                is NoAnswerRequest -> {
                    NoAnswerResponse()
                }
                is EndRequest -> {
                    EndResponse()
                }
                is UnknownEndRequest -> {
                    UnknownEndResponse()
                }
                is TimeoutRequest -> {
                    TimeoutResponse()
                }
                is ConnectionLostRequest -> {
                    ConnectionLostResponse()
                }
                else -> null
            }
            // A BaseEndRequest subtype not listed above yields null, and then the state manager is
            // not called at all.
            if (response != null) {
                directCall.stateManager.handleReceivedCommand(response, e)
            }
        }
    }
}
