package com.sendbird.calls.internal.client

import com.sendbird.calls.internal.command.Command

/**
 * Fans each command out to every listener, in the order they registered; listeners cannot be
 * removed.
 */
class EventDispatcher {
    private val listeners = mutableListOf<(Command?) -> Unit>()

    internal fun dispatch(command: Command) {
        // Listeners run on the caller's thread while the lock is held, so a concurrent listen
        // waits until the dispatch finishes.
        synchronized(listeners) { listeners.forEach { it.invoke(command) } }
    }

    internal fun listen(listener: (Command?) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }
}
