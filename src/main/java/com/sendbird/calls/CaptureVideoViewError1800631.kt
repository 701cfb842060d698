/*
 * Tells the capture handler, if set, that the capture failed: a null result and the exception
 * built from 1800631.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CaptureVideoViewHandler

internal class CaptureVideoViewError1800631(
    private val handler: CaptureVideoViewHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onCaptured(null, SendBirdException.getSendBirdException(1800631))
    }
}
