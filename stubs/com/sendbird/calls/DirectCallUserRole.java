// Stand-in for com.sendbird.calls.DirectCallUserRole of the SendBird Calls SDK (not served).
package com.sendbird.calls;

public enum DirectCallUserRole {
    CALLER,
    CALLEE
}
