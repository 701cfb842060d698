// Stand-in for com.sendbird.calls.internal.command.WebSocketConnectedCommand of the SendBird Calls
// SDK (not served): raised when the web socket opens.
package com.sendbird.calls.internal.command

class WebSocketConnectedCommand : InternalCommand()
