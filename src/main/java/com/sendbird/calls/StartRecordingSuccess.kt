/*
 * Reports a started recording by passing the recorder's recordingId, read when this runs, and a
 * null error to the handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler
import com.sendbird.calls.internal.pc.Recorder

internal class StartRecordingSuccess(
    private val handler: RecordingStartedHandler?,
    private val recorder: Recorder
) : () -> Unit {
    override fun invoke() {
        handler?.onRecordingStarted(recorder.recordingId, null)
    }
}
