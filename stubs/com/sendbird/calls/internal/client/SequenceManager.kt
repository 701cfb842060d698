// Stand-in for com.sendbird.calls.internal.client.SequenceManager of the SendBird Calls SDK (not
// served): hands the commands of one sequence to its listener one at a time, in the order they
// were inserted.
package com.sendbird.calls.internal.client

import com.sendbird.calls.internal.command.Sequential

internal class SequenceManager {
    private var listener: ((Sequential) -> Unit)? = null

    fun setListener(listener: (Sequential) -> Unit) {
        this.listener = listener
    }

    @Synchronized
    fun insert(command: Sequential) {
        listener?.invoke(command)
    }
}
