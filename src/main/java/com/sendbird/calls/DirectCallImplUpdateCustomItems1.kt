/*
 * Deferred callback that reports failure: null items, null keys and an exception built from the
 * string "callId".
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems1(private val handler: CustomItemsHandler?) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException("callId"))
    }
}
