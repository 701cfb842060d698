// Stand-in for com.sendbird.calls.internal.command.PushCommand of the SendBird Calls SDK (not
// served): an event the service pushes, known by its message id (the same push can come twice).
package com.sendbird.calls.internal.command

abstract class PushCommand(val messageId: String) : Command()
