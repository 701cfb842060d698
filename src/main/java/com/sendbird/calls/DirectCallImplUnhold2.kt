/*
 * Deferred callback that always fails: invoking it gives the handler an exception from code
 * 1800803.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplUnhold2(private val handler: CompletionHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(1800803))
    }
}
