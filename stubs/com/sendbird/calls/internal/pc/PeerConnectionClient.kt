// Stand-in for com.sendbird.calls.internal.pc.PeerConnectionClient of the SendBird Calls SDK (not
// served): one media connection of a call, with its video views, its track switches, its call
// options and the audio route. No media flows here (no WebRTC, no calls service): it keeps the
// settings its callers make, and the audio route is chosen among earpiece and speaker.
package com.sendbird.calls.internal.pc

import android.content.Context
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.CallOptions
import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.internal.util.Logger

class PeerConnectionClient(
    val context: Context,
    val isVideoCall: Boolean,
    val isDirectCall: Boolean,
    val status: PeerConnectionClientStatus,
    val isAudioRestartNeeded: Boolean,
    val isVideoRestartNeeded: Boolean,
    val audioDirection: Direction,
    val videoDirection: Direction
) {
    var callOptions: CallOptions? = null

    val peerConnection: PeerConnection = PeerConnection()

    private var localView: SendBirdVideoView? = null
    private var remoteView: SendBirdVideoView? = null
    val localVideoView: SendBirdVideoView?
        get() = localView
    val remoteVideoView: SendBirdVideoView?
        get() = remoteView

    fun setLocalVideoView(view: SendBirdVideoView?) {
        localView = view
    }

    fun setRemoteVideoView(view: SendBirdVideoView?) {
        remoteView = view
    }

    /** The audio track goes on or off (only a sendable one can be on). */
    fun setAudioEnabled(enabled: Boolean) {
        peerConnection.isAudioEnabled = enabled && audioDirection.isSendable
    }

    /** The video track goes on or off (only a sendable one of a video call can be on). */
    fun setVideoEnabled(enabled: Boolean, isInitial: Boolean) {
        peerConnection.isVideoEnabled = enabled && isVideoCall && videoDirection.isSendable
        Logger.v("[PeerConnectionClient] setVideoEnabled($enabled, isInitial: $isInitial)")
    }

    var isVideoSourceStarted: Boolean = false
        private set

    fun startVideoSource() {
        isVideoSourceStarted = true
    }

    private var audioDeviceListener: ((AudioDevice?, Set<AudioDevice>) -> Unit)? = null
    private val availableAudioDevices: Set<AudioDevice> = linkedSetOf(AudioDevice.EARPIECE, AudioDevice.SPEAKERPHONE)

    var currentAudioDevice: AudioDevice? = null
        private set

    /**
     * Starts routing audio: a video call starts on the speaker, an audio call on the earpiece.
     * The listener hears this first route and every change.
     */
    fun startAudioManager(isVideoCall: Boolean, listener: (AudioDevice?, Set<AudioDevice>) -> Unit) {
        audioDeviceListener = listener
        currentAudioDevice = if (isVideoCall) AudioDevice.SPEAKERPHONE else AudioDevice.EARPIECE
        listener.invoke(currentAudioDevice, availableAudioDevices)
    }

    /** Routes audio to the device if it is one of the available ones; false otherwise. */
    fun selectAudioDevice(device: AudioDevice): Boolean {
        if (audioDeviceListener == null || device !in availableAudioDevices) return false
        if (currentAudioDevice != device) {
            currentAudioDevice = device
            audioDeviceListener?.invoke(device, availableAudioDevices)
        }
        return true
    }

    fun stopAudioManager() {
        audioDeviceListener = null
        currentAudioDevice = null
    }

    var isClosed: Boolean = false
        private set

    fun close() {
        stopAudioManager()
        isVideoSourceStarted = false
        peerConnection.isAudioEnabled = false
        peerConnection.isVideoEnabled = false
        isClosed = true
    }
}
