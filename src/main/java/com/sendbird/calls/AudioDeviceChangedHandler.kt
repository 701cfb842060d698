/*
 * Forwards an audio device change, with the set of devices now available, to the call's internal
 * listener, if one is set.
 */
package com.sendbird.calls

internal class AudioDeviceChangedHandler(private val directCall: DirectCallImpl) : (AudioDevice?, Set<AudioDevice>) -> Unit {
    override fun invoke(device: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
        directCall.internalListener?.onCallAudioDeviceChanged(directCall, device, availableAudioDevices)
    }
}
