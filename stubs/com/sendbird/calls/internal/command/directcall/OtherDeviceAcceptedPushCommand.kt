// Stand-in for com.sendbird.calls.internal.command.directcall.OtherDeviceAcceptedPushCommand of
// the SendBird Calls SDK (not served): the call was accepted on another device of the same user.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.PushCommand

class OtherDeviceAcceptedPushCommand(val callId: String) : PushCommand("other_device_accepted:$callId")
