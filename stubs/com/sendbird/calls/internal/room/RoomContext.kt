// Stand-in for com.sendbird.calls.internal.room.RoomContext of the SendBird Calls SDK (not
// served): what a room's parts share: the context, the room id, this device's participant and
// the command sender.
package com.sendbird.calls.internal.room

import android.content.Context
import com.sendbird.calls.LocalParticipant
import com.sendbird.calls.internal.client.CommandSender

class RoomContext(
    val context: Context,
    val roomId: String,
    val localParticipant: LocalParticipant,
    val commandSender: CommandSender
)
