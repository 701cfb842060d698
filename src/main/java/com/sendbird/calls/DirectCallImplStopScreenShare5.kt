/*
 * Deferred callback that reports success by passing null to the handler, if one is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStopScreenShare5(private val handler: CompletionHandler?) : Function0<Unit> {

    override fun invoke() {
        handler?.onResult(null)
    }
}
