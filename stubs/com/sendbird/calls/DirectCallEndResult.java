// Stand-in for com.sendbird.calls.DirectCallEndResult of the SendBird Calls SDK (not served): how
// a direct call ended; only NONE (not ended) is used.
package com.sendbird.calls;

public enum DirectCallEndResult {
    NONE
}
