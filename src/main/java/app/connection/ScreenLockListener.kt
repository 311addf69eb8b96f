/*
 * Screen lock and unlock events from ScreenStateChangeReceiver record the new state on
 * MainActivity. Each event then schedules the activity's screenStateTask on its main handler 500
 * ms later.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import screen.ScreenStateChangeReceiver

class ScreenLockListener(@JvmField val activity: MainActivity) :
    ScreenStateChangeReceiver.Listener {
    override fun onScreenLocked() {
        // 1 marks locked and 0 unlocked; the field is written before posting, so the delayed task
        // reads the latest state.
        activity.lockScreenState = 1
        val handler = activity.mainHandler
        val runnable = activity.screenStateTask
        // Removing first leaves at most one pending screenStateTask, so lock and unlock calls within
        // 500 ms collapse into a single run.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
    }

    override fun onScreenUnlocked() {
        activity.lockScreenState = 0
        val handler = activity.mainHandler
        val runnable = activity.screenStateTask
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
    }
}
