// Stand-in for com.sendbird.calls.internal.command.room.RoomAttachRequest of the SendBird Calls
// SDK (not served): asks to attach a participant's endpoint to another participant's stream.
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Request

class RoomAttachRequest(
    val roomId: String,
    val participantId: String,
    val endpointId: String,
    val attachTo: String
) : Request(), ApiRequest {
    override val method: ApiRequest.HttpRequestMethod = ApiRequest.HttpRequestMethod.POST
    override val url: String
        get() = "/v1/rooms/$roomId/participants/$participantId/endpoints/$endpointId/attach"
    override val payload: String
        get() = "{\"attach_to\":\"$attachTo\"}"
    override val isSessionTokenRequired: Boolean = true
    override val shortLivedToken: String? = null
}
