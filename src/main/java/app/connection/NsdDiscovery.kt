/*
 * Keeps discovery state in singleton fields: the NSD and Wi-Fi managers, which must be assigned
 * before first use, plus the current listener, lock, endpoint, callback, resolved service and
 * connected flag.
 */
package app.connection

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager

object NsdDiscovery {
    lateinit var nsdManager: NsdManager
    lateinit var wifiManager: WifiManager
    var multicastLock: WifiManager.MulticastLock? = null
    var discoveryListener: NsdManager.DiscoveryListener? = null
    var endpoint: FrameEndpoint? = null
    var statusCallback: StatusCallback? = null
    var resolvedService: NsdServiceInfo? = null
    var serviceConnected = false
}
