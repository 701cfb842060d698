// Stand-in for com.sendbird.calls.internal.command.DirectCallSnapshotCommand of the SendBird Calls
// SDK (not served): a call's state as the service last saw it, replayed after its commands.
package com.sendbird.calls.internal.command

import com.google.gson.JsonObject

class DirectCallSnapshotCommand(val callId: String, val snapshot: JsonObject?) : InternalCommand()
