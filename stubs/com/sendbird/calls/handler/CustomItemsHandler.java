// Stand-in for com.sendbird.calls.handler.CustomItemsHandler of the SendBird Calls SDK (not
// served): the custom items after an update or delete, the keys it touched, or the error.
package com.sendbird.calls.handler;

import com.sendbird.calls.SendBirdException;

import java.util.List;
import java.util.Map;

public interface CustomItemsHandler {
    void onResult(Map<String, String> customItems, List<String> affectedKeys, SendBirdException e);
}
