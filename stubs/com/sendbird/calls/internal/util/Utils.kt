// Stand-in for top-level helpers of the SendBird Calls SDK's com.sendbird.calls.internal.util
// (not served): addIfNotNull and runDelayed.
package com.sendbird.calls.internal.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Adds the item unless it is null. */
fun <T> addIfNotNull(collection: MutableCollection<T>, item: T?) {
    if (item != null) {
        collection.add(item)
    }
}

private val delayedRunner: ScheduledExecutorService by lazy {
    Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "SendBirdCalls-delayed").apply { isDaemon = true }
    }
}

/** Runs the block once, on a background thread, after delayMillis. */
fun runDelayed(delayMillis: Long, block: () -> Unit) {
    delayedRunner.schedule({ block() }, delayMillis, TimeUnit.MILLISECONDS)
}
