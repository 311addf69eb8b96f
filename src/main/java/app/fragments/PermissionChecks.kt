/*
 * Takes a splash activity through two special permissions in a fixed order: drawing over other
 * apps, then modifying system settings. For the first one still missing, it opens that system
 * settings screen for this package and returns at once. Only when both are granted does it call
 * checkPermissionsAndProceed. Each call starts again from the overlay check.
 */
package app.fragments

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.permissions.PermissionUtils
import com.cyvivik.android.zlink.rainbow.features.view.SplashActivity

object PermissionChecks {
    val OVERLAY_PERMISSIONS = arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)
    val WRITE_SETTINGS_PERMISSIONS = arrayOf(Manifest.permission.WRITE_SETTINGS)
    val BLUETOOTH_PERMISSIONS = arrayOf(Manifest.permission.BLUETOOTH_CONNECT)

    @JvmStatic
    fun checkPermissions(activity: SplashActivity) {
        // Check draw over other apps permissions
        if (!PermissionUtils.hasPermissions(activity, *OVERLAY_PERMISSIONS)) {
            // Settings.canDrawOverlays is the deciding test for this special permission, so a
            // negative hasPermissions result alone does not open the settings screen.
            if (!Settings.canDrawOverlays(activity)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.packageName))
                // The request codes 4 and 5 are not read back: onStart runs these checks again
                // on return.
                activity.startActivityForResult(intent, 4)
                return
            }
        }
        println("SplashActivity, systemAlertPermissionCheck, granted")

        // Check modify system settings permissions
        if (!PermissionUtils.hasPermissions(activity, *WRITE_SETTINGS_PERMISSIONS)) {
            if (!Settings.System.canWrite(activity)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.packageName))
                activity.startActivityForResult(intent, 5)
                return
            }
        }
        println("SplashActivity, writeSettingsPermissionCheck, granted")

        // Reached only when neither settings screen was launched during this call.
        activity.checkPermissionsAndProceed()
    }
}
