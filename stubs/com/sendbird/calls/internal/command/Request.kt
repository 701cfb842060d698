// Stand-in for com.sendbird.calls.internal.command.Request of the SendBird Calls SDK (not
// served): a command this client sends.
package com.sendbird.calls.internal.command

abstract class Request : Command()
