/*
 * Counts started activities to keep the app's foreground flag current, setting it on every start
 * and clearing it only when the count drops back to zero.
 */
package app.core

import app.logging.AppLog

import android.app.Activity
import app.lifecycle.ActivityLifecycleObserver
import state.AppState

class ActivityTracker : ActivityLifecycleObserver() {

    private var startedCount = 0

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        AppState.isForeground = true
        AppLog.log("onActivityStarted:$startedCount")

    }

    override fun onActivityStopped(activity: Activity) {
        // Decrementing first means the last stop (1 to 0) clears the flag.
        if (--startedCount == 0) {
            AppState.isForeground = false
        }
        AppLog.log("onActivityStopped:${startedCount}")
    }
}
