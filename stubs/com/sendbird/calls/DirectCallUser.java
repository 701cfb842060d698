// Stand-in for com.sendbird.calls.DirectCallUser of the SendBird Calls SDK (not served): a
// participant of a direct call, its user id and its role in the call.
package com.sendbird.calls;

import java.io.Serializable;

public class DirectCallUser implements Serializable {

    private final String userId;
    private final DirectCallUserRole role;

    public DirectCallUser(String userId, DirectCallUserRole role) {
        this.userId = userId;
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public DirectCallUserRole getRole() {
        return role;
    }
}
