/*
 * Callable task that starts Wi-Fi mirror discovery. It closes the popup, resets the activity's
 * retry count, and sets connection mode 1. It then holds a multicast lock and starts DNS-SD
 * discovery of "_zj_mirror._tcp" with a fresh listener, before showing the connecting popup. The
 * lock, listener and NsdManager live in shared NsdDiscovery fields.
 */
package app.connection

import android.net.nsd.NsdManager
import app.connection.NsdDiscovery.discoveryListener
import app.connection.NsdDiscovery.multicastLock
import app.connection.NsdDiscovery.nsdManager
import app.connection.NsdDiscovery.wifiManager
import state.AppState
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop

class WifiMirrorSearchTask(val popup: WifiConnectPop, val activity: MainActivity) :
    () -> Unit {
    override fun invoke() {
        popup.dismiss()
        activity.audioEnabled = true
        activity.searchRetries = 0
        AppState.connectionMode = 1
        // A lock still held from an earlier search is released before it is replaced.
        multicastLock?.takeIf { it.isHeld }?.release()
        wifiManager.run {
            // The lock is reference counted, so each acquire needs a matching release. A newly
            // created lock is never held, so acquire always runs.
            multicastLock = createMulticastLock("NsdMulticastLock").apply {
                if (!isHeld) {
                    setReferenceCounted(true)
                    acquire()
                }
            }
        }

        // 初始化 NSD 服务发现
        discoveryListener = ServiceDiscoveryListener()
        // 开始服务发现
        nsdManager.discoverServices(
            "_zj_mirror._tcp",
            NsdManager.PROTOCOL_DNS_SD,
            discoveryListener
        )
        activity.mConnectingPop.showPopupWindow()    //搜索后显示正在连接
    }
}
