// Stand-in for com.sendbird.calls.SendBirdVideoView of the SendBird Calls SDK (not served): the
// view a call's local or remote video is drawn in. Here it is a plain FrameLayout (no video).
package com.sendbird.calls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SendBirdVideoView extends FrameLayout {

    public SendBirdVideoView(Context context) {
        super(context);
    }

    public SendBirdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
