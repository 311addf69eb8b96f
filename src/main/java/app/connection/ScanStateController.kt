package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import screen.ScreenStateChangeReceiver

class ScanStateController(@JvmField val activity: MainActivity) :
    ScreenStateChangeReceiver.Listener {
    override fun start() {
        activity.connectionState = 1
        val handler = activity.mainHandler
        val runnable = activity.hotspotTask
        // Removing first leaves at most one pending hotspotTask, so start and stop calls within
        // 500 ms collapse into a single run.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
    }

    override fun stop() {
        activity.connectionState = 0
        val handler = activity.mainHandler
        val runnable = activity.hotspotTask
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
    }
}
