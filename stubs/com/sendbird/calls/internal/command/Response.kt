// Stand-in for com.sendbird.calls.internal.command.Response of the SendBird Calls SDK (not
// served): a command that answers a request.
package com.sendbird.calls.internal.command

abstract class Response : Command()
