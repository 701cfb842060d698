// Stand-in for com.sendbird.calls.handler.CaptureVideoViewHandler of the SendBird Calls SDK (not
// served): the image captured from a video view, or the error.
package com.sendbird.calls.handler;

import android.graphics.Bitmap;

import com.sendbird.calls.SendBirdException;

public interface CaptureVideoViewHandler {
    void onCaptured(Bitmap captured, SendBirdException e);
}
