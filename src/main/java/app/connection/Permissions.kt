/*
 * Holds the Android permission arrays for Bluetooth connection, overlay drawing and writing system
 * settings.
 */
package app.connection

import android.Manifest

object Permissions {
    val bluetoothPermissions =
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
    val overlayPermissions = arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)
    val settingsPermissions =
        arrayOf(Manifest.permission.WRITE_SETTINGS)
}
