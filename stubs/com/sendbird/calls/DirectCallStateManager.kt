// Stand-in for the SendBird Calls SDK's direct-call state manager (not served), the type of
// DirectCallImpl.stateManager: takes the commands (responses, pushes) that drive a call.
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.util.Logger

class DirectCallStateManager internal constructor(private val directCall: DirectCallImpl) {

    /** The last command taken and the error that came with it. */
    var lastCommand: Command? = null
        private set
    var lastError: SendBirdException? = null
        private set

    /** True once an end-type response (cancel, decline, end, ...) was taken. */
    var isEnded: Boolean = false
        private set

    @Synchronized
    fun handleReceivedCommand(command: Command, e: SendBirdException? = null) {
        Logger.v("[DirectCallStateManager] handleReceivedCommand(callId: ${directCall.callId}, command: ${command.javaClass.simpleName}, e: $e)")
        lastCommand = command
        lastError = e
        if (command is BaseEndResponse) {
            isEnded = true
        }
    }
}
