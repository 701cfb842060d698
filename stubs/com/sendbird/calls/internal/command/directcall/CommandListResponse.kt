// Stand-in for com.sendbird.calls.internal.command.directcall.CommandListResponse of the SendBird
// Calls SDK (not served): the stored command lists of the calls a CommandListRequest named.
package com.sendbird.calls.internal.command.directcall

import com.google.gson.JsonObject
import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Response
import com.sendbird.calls.internal.model.CommandList

class CommandListResponse(val commandLists: List<CommandList>) : Response(), ApiResponse {
    companion object {
        /** Reads {"command_lists": [...]}; a missing key gives an empty list. */
        fun fromJson(json: JsonObject): CommandListResponse {
            val lists = mutableListOf<CommandList>()
            val array = if (json.has("command_lists") && json.get("command_lists").isJsonArray) json.getAsJsonArray("command_lists") else null
            array?.forEach { if (it.isJsonObject) lists.add(CommandList.fromJson(it.asJsonObject)) }
            return CommandListResponse(lists)
        }
    }
}
