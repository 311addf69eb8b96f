/*
 * Turns screen broadcasts into lock and unlock callbacks on the listener; any other action is
 * ignored.
 */
package screen

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import app.base.BaseReceiver

/**
 * Screen off locks, unlocking (or screen on without a keyguard) unlocks.
 */
class ScreenStateChangeReceiver(private val listener: Listener) : BaseReceiver() {
    interface Listener {
        fun onScreenLocked()
        fun onScreenUnlocked()
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> listener.onScreenLocked()
            Intent.ACTION_USER_PRESENT -> listener.onScreenUnlocked()
            // Screen on counts as an unlock only when no keyguard is up; with a keyguard,
            // USER_PRESENT reports the unlock instead.
            Intent.ACTION_SCREEN_ON ->
                if (!context.getSystemService(KeyguardManager::class.java).isKeyguardLocked) listener.onScreenUnlocked()
        }
    }
}
