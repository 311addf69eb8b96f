/*
 * Posts to the activity's bluetoothLiveData whether a Bluetooth profile proxy reports any
 * connected devices, then closes that proxy. The check runs once per onServiceConnected. It first
 * posts true or false from the device list, then, while BLUETOOTH_CONNECT is granted, posts
 * another true for each bonded device. onServiceDisconnected only logs.
 */
package app.connection

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import app.logging.AppLog
import androidx.core.content.ContextCompat

class BluetoothProfileListener(@JvmField val activity: MainActivity) : BluetoothProfile.ServiceListener {
    override fun onServiceConnected(profileType: Int, profile: BluetoothProfile?) {
        AppLog.log("bt connect: BluetoothProfile onServiceConnected " + profileType)
        val liveData = activity.bluetoothLiveData.liveData
        val devices = profile?.connectedDevices
        // A null profile or a null device list counts as empty, so false is posted.
        val hasDevices = devices?.isNotEmpty() ?: false
        liveData.postValue(hasDevices)
        if (profile != null) {
            val connectedDevices: MutableList<BluetoothDevice>? = profile.connectedDevices
            if (connectedDevices != null) {
                for (bluetoothDevice in connectedDevices) {
                    // Without the grant, leaving the loop
                    // here still reaches closeProfileProxy below.
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        break
                    }
                    AppLog.log("onServiceConnected connectedDevices " + bluetoothDevice.bondState)
                    if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        AppLog.log("bt connect: onServiceConnected")
                        // Any device here already made the list non-empty, so this repeats the
                        // true posted above; posts queued before the main thread runs collapse to
                        // the last one.
                        activity.bluetoothLiveData.liveData.postValue(true)
                    }
                }
            }
        }
        val bluetoothManager = activity.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // The proxy is read once and released, so later device changes on this profile are not
        // seen by this listener.
        bluetoothManager.adapter.closeProfileProxy(profileType, profile)
    }

    override fun onServiceDisconnected(profileType: Int) {
        AppLog.log("bt connect: onServiceDisconnected " + profileType)
    }
}
