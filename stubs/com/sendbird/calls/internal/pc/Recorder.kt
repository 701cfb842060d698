// Stand-in for com.sendbird.calls.internal.pc.Recorder of the SendBird Calls SDK (not served): a
// call recording, known by its id once it started.
package com.sendbird.calls.internal.pc

class Recorder(var recordingId: String? = null)
