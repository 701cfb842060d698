/*
 * Fails a recording start by passing a null recording id and the given exception through to the
 * handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingFailure(
    private val handler: RecordingStartedHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onRecordingStarted(null, e)
    }
}
