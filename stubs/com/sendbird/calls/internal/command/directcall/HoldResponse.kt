// Stand-in for com.sendbird.calls.internal.command.directcall.HoldResponse of the SendBird Calls
// SDK (not served): a hold went through; isRelayed tells it was relayed to the other party,
// holdedBy lists who holds the call.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Response

class HoldResponse(val isRelayed: Boolean, val holdedBy: List<String>) : Response(), ApiResponse
