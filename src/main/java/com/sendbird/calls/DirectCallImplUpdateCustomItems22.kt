/*
 * Deferred callback that reports failure with null items and null keys, plus an exception from
 * fixed code 1800208.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems22(private val handler: CustomItemsHandler?) : Function0<Unit> {

    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208))
    }
}
