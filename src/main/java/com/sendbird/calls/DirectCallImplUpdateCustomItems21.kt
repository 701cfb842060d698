/*
 * Deferred callback that forwards the captured items map, affected keys and error unchanged to the
 * optional custom-items handler; if the handler is null, invoking it does nothing.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems21(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>?,
    private val affectedKeys: List<String>?,
    private val e: SendBirdException?
) : Function0<Unit> {
    override fun invoke() {
        handler?.onResult(result, affectedKeys, e)
    }
}
