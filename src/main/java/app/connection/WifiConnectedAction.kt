/*
 * Stores the given Wi-Fi connected flag on the activity and, when a Wi-Fi pop exists, passes the
 * flag to updateEnableButton.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class WifiConnectedAction(@JvmField val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(connected: Boolean) {
        this.activity.wifiConnected = connected
        val wifiPop = this.activity.wifiConnectPop
        wifiPop?.updateEnableButton(connected)
    }
}
