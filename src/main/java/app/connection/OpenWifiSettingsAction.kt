/*
 * No-argument callback that launches an activity from MainActivity, using an intent that carries
 * only an action, with no data or extras.
 */
package app.connection

import android.content.Intent
import android.provider.Settings
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class OpenWifiSettingsAction(@JvmField val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent()
        // Opens the system Wi-Fi settings screen.
        intent.action = Settings.ACTION_WIFI_SETTINGS
        activity.startActivity(intent)
    }
}
