/*
 * Two ViewModels, each owning one Boolean LiveData whose value stays null until first set, so
 * observers must handle null.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Bluetooth audio (A2DP) connected. */
class BluetoothLiveDataHolder : ViewModel() {
    val liveData = MutableLiveData<Boolean>()
}

/** Hotspot or Wi-Fi available for the Wi-Fi link. */
class HotspotLiveDataHolder : ViewModel() {
    val liveData = MutableLiveData<Boolean>()
}
