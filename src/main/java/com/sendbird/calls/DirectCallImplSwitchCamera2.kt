/*
 * Deferred callback that always fails: the handler receives an exception built from fixed code
 * 1800401.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplSwitchCamera2(private val handler: CompletionHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(1800401))
    }
}
