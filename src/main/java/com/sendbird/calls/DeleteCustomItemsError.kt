/*
 * Fails a custom item deletion with null items, null keys and the exception from
 * getSendBirdException("callId").
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsError(private val handler: CustomItemsHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException("callId"))
    }
}
