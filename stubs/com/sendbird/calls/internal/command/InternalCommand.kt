// Stand-in for com.sendbird.calls.internal.command.InternalCommand of the SendBird Calls SDK (not
// served): an event raised inside the client, not sent by the service.
package com.sendbird.calls.internal.command

abstract class InternalCommand : Command()
