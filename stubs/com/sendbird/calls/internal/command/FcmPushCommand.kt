// Stand-in for com.sendbird.calls.internal.command.FcmPushCommand of the SendBird Calls SDK (not
// served): a calls push that came through Firebase, with the push's data.
package com.sendbird.calls.internal.command

class FcmPushCommand(messageId: String, val data: Map<String, String>) : PushCommand(messageId)
