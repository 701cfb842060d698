// Stand-in for com.sendbird.calls.internal.command.CommandFactory of the SendBird Calls SDK (not
// served): turns the body of an HTTP answer into the response command for its request.
package com.sendbird.calls.internal.command

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.CommandListRequest
import com.sendbird.calls.internal.command.directcall.CommandListResponse
import com.sendbird.calls.internal.command.room.RoomAttachRequest
import com.sendbird.calls.internal.command.room.RoomAttachResponse
import com.sendbird.calls.internal.util.Logger

object CommandFactory {

    /**
     * An error body ({"error": true, "code", "message"}) gives an ErrorResponse; any other JSON
     * object gives the response type of the request; anything else gives null.
     */
    fun parseApiCommand(request: Request, response: String): Command? {
        val json: JsonObject = try {
            val element = JsonParser.parseString(response)
            if (!element.isJsonObject) return null
            element.asJsonObject
        } catch (e: RuntimeException) {
            Logger.e("[CommandFactory] not JSON: $response")
            return null
        }
        if (json.has("error") && json.get("error").isJsonPrimitive && json.get("error").asBoolean) {
            val code = if (json.has("code")) json.get("code").asInt else 0
            val message = if (json.has("message") && !json.get("message").isJsonNull) json.get("message").asString else null
            return ErrorResponse(code, message)
        }
        return when (request) {
            is BaseEndRequest -> request.toResponse()
            is CommandListRequest -> CommandListResponse.fromJson(json)
            is RoomAttachRequest -> RoomAttachResponse()
            else -> null
        }
    }
}
