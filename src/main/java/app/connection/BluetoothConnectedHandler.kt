package app.connection

import app.logging.AppLog

import app.audio.AudioRecorderHolder
import state.AppState
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

/**
 * Reacts to Bluetooth connect and disconnect events. The bluetoothReady and visible flags always
 * follow the new state.
 */
class BluetoothConnectedHandler(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(connected: Boolean) {
        AppLog.log("bt connect: $connected ${activity.bluetoothConnected}")
        activity.bluetoothReady = connected
        activity.binding.visible = connected
        if (AppState.audioActive) {
            // Audio is handled only when activity.bluetoothConnected is false. Otherwise both the
            // recorder start and the volume restore are skipped.
            if (!activity.bluetoothConnected) {
                if (connected) {
                    if (activity.mirrorRequested) {
                        AudioRecorderHolder.recorder.stop()
                    }
                } else {
                    activity.mediaProjection?.let(AudioRecorderHolder.recorder::start)
                    // After a disconnect, this flag makes the next connect start the recorder
                    // again.
                    activity.mirrorRequested = true
                    activity.setMediaMuted(true)
                }
            }
        }
        // This passes only on a connect while the current mode is 1, because visible and
        // bluetoothReady were just set from connected.
        if (activity.binding.visible==true && AppState.mode == 1 && activity.bluetoothReady) {
            activity.dismissPopups()
            activity.binding.expanded = false
            activity.startRecordScreen()
        }
    }
}
