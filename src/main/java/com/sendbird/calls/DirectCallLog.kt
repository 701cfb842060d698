/*
 * Serializable record of one direct call that Gson fills from JSON through the serialized names.
 * Its lookups pick the caller, the callee and the user who ended the call out of its participant
 * list.
 */
package com.sendbird.calls

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DirectCallLog(
    @get:JvmName("getCallId")
    @SerializedName("call_id")
    val callId: String? = null,

    @get:JvmName("getStartedAt")
    @SerializedName("started_at")
    val startedAt: Long = 0,

    @get:JvmName("getEndedAt")
    @SerializedName("ended_at")
    val endedAt: Long = 0,

    @get:JvmName("getDuration")
    @SerializedName("duration")
    val duration: Long = 0,

    @get:JvmName("getMyRole")
    @SerializedName("user_role")
    val myRole: DirectCallUserRole? = null,

    @get:JvmName("getEndedUserId")
    @SerializedName("ended_by")
    val endedUserId: String? = null,

    @get:JvmName("getUsers")
    @SerializedName("participants")
    val users: List<DirectCallUser> = listOf(),

    @get:JvmName("getEndResult")
    @SerializedName("end_result")
    val endResult: DirectCallEndResult = DirectCallEndResult.NONE,

    @get:JvmName("isVideoCall")
    @SerializedName("is_video_call")
    val isVideoCall: Boolean = false,

    @SerializedName("custom_items")
    val customItems: Map<String, String>? = null,

    val isFromServer: Boolean = true
) : Serializable {

    /**
     * Read from the call_relay key; with the private setter, only this class, or Gson writing the
     * field directly, can change it.
     */
    @SerializedName("call_relay")
    internal var relayProtocol: String? = null
        private set

    /**
     * Returns the first participant with the CALLER role, or null when none matches or the list is
     * empty.
     */
    fun getCaller(): DirectCallUser? {
        users.forEach {
            if (it.role == DirectCallUserRole.CALLER) return it
        }
        return null
    }

    /**
     * Same scan as getCaller, but it matches the CALLEE role.
     */
    fun getCallee(): DirectCallUser? {
        users.forEach {
            if (it.role == DirectCallUserRole.CALLEE) return it
        }
        return null
    }

    /**
     * Compares each participant's userId with endedUserId and returns the first match, or null if
     * no one matches.
     */
    fun getEndedBy(): DirectCallUser? {
        users.forEach {
            if (it.userId == endedUserId) return it
        }
        return null
    }
}
