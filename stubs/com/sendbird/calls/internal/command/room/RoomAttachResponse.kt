// Stand-in for the SendBird Calls SDK's answer to RoomAttachRequest (not served): the attach went
// through.
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.ApiResponse
import com.sendbird.calls.internal.command.Response

class RoomAttachResponse : Response(), ApiResponse
