/*
 * Click callback that stores the tap time in MainActivity's lastUsbConnectTime and then resets all
 * state. The time is read once, before the reset runs.
 */
package app.connection

import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class DisconnectClickHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        val now = System.currentTimeMillis()
        with(activity) {
            // Stores the tap time as lastUsbConnectTime, then resets all state.
            lastUsbConnectTime = now
            resetAllState()
        }
    }
}
