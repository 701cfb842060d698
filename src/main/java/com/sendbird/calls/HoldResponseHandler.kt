/*
 * Applies a successful HoldResponse to the call's hold state, then reports the result to the
 * completion handler through SendBirdCall.runOnThreadOption.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.util.addIfNotNull

internal class HoldResponseHandler(
    private val directCall: DirectCallImpl,
    private val handler: CompletionHandler?
) : (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // An error or another command type skips the state update, yet the handler is still
        // notified with e.
        if (e == null && command is HoldResponse) {
            directCall.wasHoldCommandRelayed = command.isRelayed
            // A relayed hold is recorded locally as held by the local user
            val caller = if (command.isRelayed) {
                directCall.holdedBy.also { addIfNotNull(it, directCall.localUser?.userId) }
            } else {
                // An unrelayed hold takes the holder set exactly as the server sent it.
                command.holdedBy
            }.toSet()
            directCall.onHoldEvent(true, true, caller)
        }

        SendBirdCall.runOnThreadOption(HoldResultNotifier(handler, e))
    }
}
