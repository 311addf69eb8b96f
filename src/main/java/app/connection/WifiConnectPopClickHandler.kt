/*
 * On a click, closes open popups, builds a bottom-anchored Wi-Fi connect popup wired to settings,
 * search and cancel actions, shows it and stores it on the activity.
 */
package app.connection

import app.logging.AppLog

import android.view.Gravity
import android.view.View
import view.click.WifiPopDismissClick
import view.click.OpenWifiSettingsClick
import view.click.WifiMirrorSearchClick
import app.click.setClickAction
import core.ActivityCallback
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop

class WifiConnectPopClickHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.dismissPopups()
        // The previously stored Wi-Fi popup is closed here as well; while no popup has been
        // stored, the field is null and this step is skipped.
        activity.wifiConnectPop?.dismiss()
        val pop = WifiConnectPop(activity).apply {
            setOnPopupWindowShowListener(ActivityCallback(activity, 3))
            hotspotConnectEnableBtn.setClickAction(OpenWifiSettingsClick(OpenWifiSettingsAction(activity)))
            // The search and cancel tasks are given this popup instance, which becomes the
            // activity's stored popup only after it is shown.
            confirmButton.setClickAction(WifiMirrorSearchClick(WifiMirrorSearchTask(this, activity)))
            cancelButton.setClickAction(WifiPopDismissClick(WifiPopDismissTask(this)))
            setPopupGravity(Gravity.BOTTOM)
        }
        pop.showPopupWindow()
        activity.wifiConnectPop = pop
        AppLog.log("showWifiConnectPop ${activity.bluetoothReady}")
        // Push the current states into the popup as it opens. The Bluetooth indicator takes
        // bluetoothReady, which the Bluetooth connect handler sets.
        activity.bluetoothLiveData.liveData.value = activity.bluetoothReady
        activity.hotspotLiveData.liveData.value = activity.wifiConnected
    }
}
