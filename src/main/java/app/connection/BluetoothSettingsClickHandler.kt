/*
 * Opens the system Bluetooth settings screen through the main activity on each click; the clicked
 * view itself is not used.
 */
package app.connection

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class BluetoothSettingsClickHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        activity.startActivity(intent)
    }
}
