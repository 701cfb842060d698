/*
 * Contract for sending requests and feeding in incoming commands; connectWebSocket defaults to a
 * no-op, so implementers may leave it out.
 */
package com.sendbird.calls.internal.client

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.Request

interface CommandSender {
    fun connectWebSocket() {}
    fun destroy()
    fun onPushMessageReceived(command: Command)
    fun retrieveCommands(callIds: List<String>)
    fun send(request: Request?, responseHandler: ((command: Command?, e: SendBirdException?) -> Unit)?)
    fun setSessionToken(sessionToken: String)
}
