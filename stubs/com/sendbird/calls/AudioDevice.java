// Stand-in for com.sendbird.calls.AudioDevice of the SendBird Calls SDK (not served): the audio
// routes a call can use.
package com.sendbird.calls;

public enum AudioDevice {
    SPEAKERPHONE,
    WIRED_HEADSET,
    EARPIECE,
    BLUETOOTH
}
