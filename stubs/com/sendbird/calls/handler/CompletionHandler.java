// Stand-in for com.sendbird.calls.handler.CompletionHandler of the SendBird Calls SDK (not
// served): the outcome of an operation, null on success.
package com.sendbird.calls.handler;

import com.sendbird.calls.SendBirdException;

public interface CompletionHandler {
    void onResult(SendBirdException e);
}
