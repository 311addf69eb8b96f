package app.connection

import android.net.nsd.NsdManager
import android.net.wifi.WifiManager

object NsdDiscovery {
    var nsdManager: NsdManager? = null
    var wifiManager: WifiManager? = null
    var multicastLock: WifiManager.MulticastLock? = null
    var discoveryListener: NsdManager.DiscoveryListener? = null
    var endpoint: FrameEndpoint? = null
    var instance: StatusCallback? = null
}
