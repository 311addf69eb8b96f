package app.connection

import android.view.Gravity
import android.view.View
import app.click.setClickAction
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.UsbConnectPop
import com.cyvivik.zplus.R
import kotlin.jvm.internal.Lambda
import logging.Log
import util.ToastUtil
import view.click.ViewClickCommand
import view.click.ViewClickTask

class ShowUsbConnectAction(private val activity: MainActivity) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        with(activity) {
            // Without an accessory there is nothing to confirm, so only a toast is shown and no
            // popup opens.
            if (findAccessory() == null) {
                ToastUtil.showToast(0, activity, getString(R.string.main_no_aoa_connect))
                return
            }
            dismissPopups()
            Log.log("showUsbConnectPop")
            // Any earlier pop is handled before the field is overwritten below.
            usbConnectPop?.Wwwwwwwwwwwwwwwwwwwwwwwwww()
            val pop = UsbConnectPop(this).apply {
                usbConnectConfirmBtn.setClickAction(ViewClickCommand(ShowConnectingPopAction(this, activity)))
                usbConnectCancelBtn.setClickAction(ViewClickTask(DismissUsbPopAction(this)))
                layoutParams.gravity = Gravity.BOTTOM
                show()
            }
            usbConnectPop = pop
            Log.log("showUsbConnectPop $hotspotReady")
            // Copies the activity's current hotspotReady into the live data state after the pop is
            // shown.
            bluetoothLiveData.state.hotspotReady = hotspotReady
        }
    }
}
