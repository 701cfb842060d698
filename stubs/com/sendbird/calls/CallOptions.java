// Stand-in for com.sendbird.calls.CallOptions of the SendBird Calls SDK (not served): a call's
// options, handed from the call to its peer connection client as a whole.
package com.sendbird.calls;

public class CallOptions {
}
