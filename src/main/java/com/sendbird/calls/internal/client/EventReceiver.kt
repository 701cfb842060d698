/*
 * Passes commands on to the EventDispatcher. Push commands are first filtered by messageId through
 * an EventDeDuplicator, while internal and other commands go through unfiltered.
 */
package com.sendbird.calls.internal.client

import android.content.Context
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.InternalCommand
import com.sendbird.calls.internal.command.PushCommand
import com.sendbird.calls.internal.util.Logger

class EventReceiver(context: Context, private val eventDispatcher: EventDispatcher) {
    private val deDuplicator: EventDeDuplicator = EventDeDuplicator(context)
    internal fun dispatch(command: Command) {
        Logger.v("[EventReceiver] command: " + command.javaClass.simpleName)
        eventDispatcher.dispatch(command)
    }

    internal fun dispatchInternalCommand(command: InternalCommand) {
        eventDispatcher.dispatch(command)
    }

    internal fun onPushCommandReceived(command: PushCommand) {
        // isProcessed also records the id, so only the first delivery of each messageId is
        // dispatched.
        if (deDuplicator.isProcessed(command.messageId)) {
            Logger.v("[EventReceiver] onPushCommandReceived() => Ignored")
        } else {
            eventDispatcher.dispatch(command)
        }
    }
}
