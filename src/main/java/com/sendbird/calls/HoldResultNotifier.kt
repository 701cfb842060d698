/*
 * Passes a hold request's outcome to the completion handler, where a null e means success.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldResultNotifier(
    private val handler: CompletionHandler?,
    private val e: SendBirdException?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
