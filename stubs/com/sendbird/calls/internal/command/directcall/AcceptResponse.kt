// Stand-in for the SendBird Calls SDK's accept response (not served), the type of
// CommandList.acceptResponse: a call was accepted (on some device).
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Response

class AcceptResponse(val callId: String) : Response(), ApiResponse
