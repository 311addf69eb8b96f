package app.connection

import android.content.Intent
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class OpenWifiSettingsAction(@JvmField val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent()
        // The same string as Settings.ACTION_WIFI_SETTINGS, which opens the system Wi-Fi settings
        // screen.
        intent.action = "android.settings.WIFI_SETTINGS"
        activity.startActivity(intent)
    }
}
