// Stand-in for com.sendbird.calls.handler.RecordingStartedHandler of the SendBird Calls SDK (not
// served): the id of a recording that started, or the error.
package com.sendbird.calls.handler;

import com.sendbird.calls.SendBirdException;

public interface RecordingStartedHandler {
    void onRecordingStarted(String recordingId, SendBirdException e);
}
