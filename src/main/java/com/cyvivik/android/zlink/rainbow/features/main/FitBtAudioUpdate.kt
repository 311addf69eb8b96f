package com.cyvivik.android.zlink.rainbow.features.main

import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto.bt_audio_ver
import kotlinx.coroutines.CoroutineScope

/** Stores on the activity whether the reported version info says Bluetooth audio is supported. */
internal class FitBtAudioUpdate(private val activity: MainActivity, private val btAudioVer: bt_audio_ver) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope)
	{
		// Only the exact value 1 sets the flag; zero or any other value clears it.
		this.activity.bluetoothConnected = btAudioVer.isFitBtAudio == 1
	}
}
