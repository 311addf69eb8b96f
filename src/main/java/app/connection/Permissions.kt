package app.connection

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Permissions {
    /**
     * SYSTEM_ALERT_WINDOW and WRITE_SETTINGS are granted in settings screens, not the runtime
     * dialog.
     */
    val bluetoothPermissions =
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
    val overlayPermissions = arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)
    val settingsPermissions =
        arrayOf(Manifest.permission.WRITE_SETTINGS)

    fun hasPermissions(context: Context, vararg permissions: String) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
