/*
 * Click action that shows the USB connect popup, or shows a short toast and stops when no
 * accessory is found. It closes other popups, wires the confirm button to the connecting flow and
 * the cancel button to dismissal, stores the new popup on the activity, then pushes bluetooth
 * readiness into live data.
 */
package app.connection

import android.view.Gravity
import android.view.View
import android.widget.Toast
import app.click.setClickAction
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.UsbConnectPop
import com.cyvivik.zplus.R
import app.logging.AppLog
import app.message.ToastUtils
import view.click.DismissUsbPopClick
import view.click.ShowConnectingPopClick

class ShowUsbConnectAction(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        with(activity) {
            if (findAccessory() == null) {
                ToastUtils.showToast(Toast.LENGTH_SHORT, activity, getString(R.string.main_no_aoa_connect))
                return
            }
            dismissPopups()
            AppLog.log("showUsbConnectPop")
            // Any earlier USB popup is dismissed before it is replaced, so only the latest one
            // stays open and referenced.
            usbConnectPop?.dismiss()
            val pop = UsbConnectPop(this).apply {
                usbConnectConfirmBtn.setClickAction(ShowConnectingPopClick(ShowConnectingPopAction(this, activity)))
                cancelButton.setClickAction(DismissUsbPopClick(DismissUsbPopAction(this)))
                setPopupGravity(Gravity.BOTTOM)
                showPopupWindow()
            }
            usbConnectPop = pop
            AppLog.log("showUsbConnectPop $bluetoothReady")
            // Copies the activity's current bluetoothReady into the live data state after the pop is
            // shown.
            bluetoothLiveData.liveData.value = bluetoothReady
        }
    }
}
