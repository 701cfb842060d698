/*
 * Fails a hold request by passing the handler the exception built from 1800801.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldUnavailableNotifier(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(1800801))
    }
}
