// Stand-in for com.sendbird.calls.internal.util.Logger of the SendBird Calls SDK (not served):
// the SDK's log, written to Android's log under the tag "SendBirdCalls".
package com.sendbird.calls.internal.util

import android.util.Log

object Logger {
    private const val TAG = "SendBirdCalls"

    fun v(message: String) {
        Log.v(TAG, message)
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
