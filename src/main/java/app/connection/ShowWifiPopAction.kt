/*
 * No-argument callback that runs WifiConnectPopClickHandler with the binding's Wi-Fi row passed as
 * the clicked view.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

/**
 * Opens the Wi-Fi connect pop, as a tap on the main page's Wi-Fi row does.
 */
class ShowWifiPopAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        WifiConnectPopClickHandler(activity)(activity.binding.connectTypeWifiCl)
    }
}
