/*
 * Function object that just dismisses the given Wi-Fi connect popup.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop

class WifiPopDismissTask(val popup: WifiConnectPop) : () -> Unit {
    override fun invoke() {
        popup.dismiss()
    }
}
