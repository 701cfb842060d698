/*
 * Deferred callback that passes a captured non-null exception to the handler, so it always reports
 * failure.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplUnhold31(
    private val handler: CompletionHandler?,
    private val e: SendBirdException
) : Function0<Unit> {

    override fun invoke() {
        handler?.onResult(e)
    }
}
