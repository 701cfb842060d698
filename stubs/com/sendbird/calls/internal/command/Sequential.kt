// Stand-in for com.sendbird.calls.internal.command.Sequential of the SendBird Calls SDK (not
// served): a command that belongs to a sequence (identifier) handled in order.
package com.sendbird.calls.internal.command

interface Sequential {
    val identifier: String
}
