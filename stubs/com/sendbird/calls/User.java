// Stand-in for com.sendbird.calls.User of the SendBird Calls SDK (not served): the type
// SendBirdCall.getCurrentUser() returns.
package com.sendbird.calls;

public class User {

    private final String userId;

    public User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
