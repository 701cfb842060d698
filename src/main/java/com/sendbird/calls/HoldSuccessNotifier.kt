/*
 * Reports a successful hold by passing a null error to the completion handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldSuccessNotifier(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null)
    }
}
