package testing

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.zplus.R
import headunit.HeadUnit
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNsdManager
import java.net.InetAddress

/** The Wi-Fi row and its pop's Search; NSD finds and resolves a head-unit stand-in on 127.0.0.1 as Android would. */
fun wifiSearch(main: MainActivity): HeadUnit {
    val headUnit = HeadUnit(0)
    main.findViewById<View>(R.id.connect_type_wifi_cl).performClick()
    main.wifiConnectPop!!.confirmButton.performClick()
    val nsd = Shadow.extract<ShadowNsdManager>(main.applicationContext.getSystemService(NsdManager::class.java))
    val found = NsdServiceInfo().apply { serviceName = "HU"; serviceType = "_zj_mirror._tcp" }
    // !! and single() fail unless the app registered exactly one discovery listener for this type.
    nsd.getDiscoveryListeners("_zj_mirror._tcp")!!.single().onServiceFound(found)
    nsd.getResolveListeners(found)!!.single().onServiceResolved(NsdServiceInfo().apply {
        serviceName = "HU"; serviceType = "_zj_mirror._tcp"; host = InetAddress.getByName("127.0.0.1"); port = headUnit.port
    })
    return headUnit
}
