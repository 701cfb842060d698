// Stand-in for com.sendbird.calls.internal.command.directcall.OtherDeviceDeclinedPushCommand of
// the SendBird Calls SDK (not served): the call was declined on another device of the same user.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.PushCommand

class OtherDeviceDeclinedPushCommand(val declineResponse: DeclineResponse) :
    PushCommand("other_device_declined:" + System.identityHashCode(declineResponse))
