package app.connection

import android.view.View
import app.click.setClickAction
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop

class WifiConnectPopClickHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Close other popups and any earlier Wi-Fi popup first, so only one stays open.
        activity.dismissPopups()
        activity.wifiConnectPop?.dismiss()
        val pop = WifiConnectPop(activity).apply {
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwww = PopupAnimationHolder(activity, 3)
            hotspotConnectEnableBtn.setClickAction(OpenWifiSettingsAction(activity))
            connectConfirmBtn.setClickAction(WifiMirrorSearchTask(this, activity))
            connectCancelBtn.setClickAction(WifiPopDismissTask(this))
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwww = 80
        }
        pop.showPopupWindow()
        // Keep this reference so the next click can dismiss this popup.
        activity.wifiConnectPop = pop
        Log2.log("showWifiConnectPop ${activity.hotspotReady}")
        // Push the current states into the popup as it opens. The Bluetooth indicator takes
        // hotspotReady, which the Bluetooth connect handler sets.
        activity.bluetoothLiveData.value.value = activity.hotspotReady
        activity.hotspotLiveData.value.value = activity.wifiConnected
    }
}
