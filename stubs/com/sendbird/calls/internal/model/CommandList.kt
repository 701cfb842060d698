// Stand-in for com.sendbird.calls.internal.model.CommandList of the SendBird Calls SDK (not
// served): what the service stored for one call: this user's role, the client ids of both
// sides, how the call was answered, its commands and a snapshot of its state.
package com.sendbird.calls.internal.model

import com.google.gson.JsonObject
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.DeclineResponse

class CommandList(
    val callId: String,
    val userRole: DirectCallUserRole?,
    val callerClientId: String?,
    val calleeClientId: String?,
    val acceptResponse: AcceptResponse?,
    val declineResponse: DeclineResponse?,
    val commands: List<Command>,
    val snapshot: JsonObject?
) {
    override fun toString(): String =
        "CommandList(callId=$callId, userRole=$userRole, callerClientId=$callerClientId, calleeClientId=$calleeClientId, commands=${commands.size})"

    companion object {
        /**
         * Reads call_id, user_role ("caller"/"callee"), caller_client_id, callee_client_id,
         * accepted/declined (booleans) and snapshot. Commands are not carried in this form.
         */
        fun fromJson(json: JsonObject): CommandList {
            fun str(key: String): String? =
                if (json.has(key) && json.get(key).isJsonPrimitive) json.get(key).asString else null
            fun flag(key: String): Boolean =
                json.has(key) && json.get(key).isJsonPrimitive && json.get(key).asBoolean
            val callId = str("call_id") ?: ""
            val role = when (str("user_role")?.lowercase()) {
                "caller" -> DirectCallUserRole.CALLER
                "callee" -> DirectCallUserRole.CALLEE
                else -> null
            }
            return CommandList(
                callId,
                role,
                str("caller_client_id"),
                str("callee_client_id"),
                if (flag("accepted")) AcceptResponse(callId) else null,
                if (flag("declined")) DeclineResponse() else null,
                emptyList(),
                if (json.has("snapshot") && json.get("snapshot").isJsonObject) json.getAsJsonObject("snapshot") else null
            )
        }
    }
}
