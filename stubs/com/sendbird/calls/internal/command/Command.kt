// Stand-in for com.sendbird.calls.internal.command.Command of the SendBird Calls SDK (not
// served): anything sent to or received from the calls service.
package com.sendbird.calls.internal.command

abstract class Command {
    override fun toString(): String = javaClass.simpleName
}
