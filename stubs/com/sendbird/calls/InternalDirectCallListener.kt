// Stand-in for the SendBird Calls SDK's internal direct-call listener (not served), the type of
// DirectCallImpl.internalListener: told when a call's audio route changes.
package com.sendbird.calls

internal interface InternalDirectCallListener {
    fun onCallAudioDeviceChanged(call: DirectCallImpl, device: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
}
