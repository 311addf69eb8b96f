package app.connection

import app.logging.AppLog.d

import android.net.nsd.NsdManager
import app.connection.NsdDiscovery.discoveryListener
import app.connection.NsdDiscovery.nsdManager
import app.connection.NsdDiscovery.resolvedService
import app.connection.NsdDiscovery.serviceConnected
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServiceDiscoveryListener : NsdManager.DiscoveryListener  {
	// Called as soon as service discovery begins.
	override fun onDiscoveryStarted(regType : String) {
		d("Service discovery started")
	}
	
	override fun onServiceFound(service : NsdServiceInfo) {
		// A service was found, resolve it.
		d("Service discovery success$service")
		
		// Resolution is asynchronous; its result arrives in the new NsdResolver, not here.
		nsdManager.resolveService(service, NsdResolver())
	}
	
	override fun onServiceLost(service : NsdServiceInfo) {
		// When the network service is no longer available.
		d("service lost: $service")
		
		GlobalScope.launch(Dispatchers.Main) {
			resolvedService = null
		}
		GlobalScope.launch(Dispatchers.Main) {
			serviceConnected = false
		}
		// The two launches above only queue work on the main dispatcher, so onStopped runs before
		// resolvedService and serviceConnected are cleared.
		NsdDiscovery.statusCallback?.onStopped()
	}
	
	override fun onDiscoveryStopped(serviceType : String) {
		d("Discovery stopped: $serviceType")
	}
	
	override fun onStartDiscoveryFailed(serviceType : String, errorCode : Int) {
		d("Discovery failed: Error code:$errorCode")
		// Nothing is stopped when discoveryListener is null.
		discoveryListener?.let { nsdManager.stopServiceDiscovery(it) }
	}
	
	override fun onStopDiscoveryFailed(serviceType : String, errorCode : Int) {
		d("Discovery failed: Error code:$errorCode")
		discoveryListener?.let { nsdManager.stopServiceDiscovery(it) }
	}
}
