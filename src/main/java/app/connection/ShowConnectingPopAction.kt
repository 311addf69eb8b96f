/*
 * Callback that closes the USB connection pop, shows the activity's connecting pop, and then
 * passes the activity to MainActivity.updateConnectingState.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.UsbConnectPop

class ShowConnectingPopAction(
    @JvmField val pop: UsbConnectPop,
    @JvmField val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        this.pop.dismiss()
        this.activity.mConnectingPop.showPopupWindow()
        MainActivity.updateConnectingState(this.activity)
    }
}
