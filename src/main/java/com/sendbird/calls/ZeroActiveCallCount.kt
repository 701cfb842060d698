/*
 * Supplies an active call count that is always zero.
 */
package com.sendbird.calls

internal object ZeroActiveCallCount : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
