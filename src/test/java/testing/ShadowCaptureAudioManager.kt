/*
 * Registers every audio policy at once with a fixed registration string and always reports
 * SUCCESS, the step that playback capture for a media projection reaches through AudioRecord.
 */
package testing

import android.media.AudioManager
import android.media.audiopolicy.AudioPolicy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

/**
 * Robolectric's audio manager, plus what its audio service leaves undone: registering the
 * playback-capture policy that AudioRecord builds for a media projection.
 */
@Implements(AudioManager::class)
class ShadowCaptureAudioManager : ShadowAudioManager() {
    companion object {
        @JvmStatic
        @Implementation
        fun registerAudioPolicyStatic(policy: AudioPolicy): Int {
            policy.setRegistration("playback-capture")
            return AudioManager.SUCCESS
        }
    }
}
