/*
 * Launches SplashActivity through the manifest's launch intent and checks its branches. On first
 * start it shows a privacy page in the current language. The refusal or agreement is stored in
 * MMKV under "AgreePrivacy". Once the user has agreed, the overlay, write-settings and Bluetooth
 * permissions are asked for one at a time before MainActivity starts. Permission answers are set
 * in Robolectric's shadows, and the activity is cycled through pause, stop, restart and resume to
 * bring it back to the front, where it checks again.
 */
package com.cyvivik.android.zlink.rainbow

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.view.SplashActivity
import com.cyvivik.zplus.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import testing.ShadowTetheringManager
import java.time.Duration

/** The launcher's splash: privacy notice, the stored choice, the permission checks, the way on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class])
class SplashTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private fun assertStartedMain(splash: SplashActivity) {
        // MainActivity is started from posted work, so one second of main-looper time is run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstStartInChineseShowsTheChinesePage() {
        // Set before the launch, so the splash loads the Chinese page.
        RuntimeEnvironment.setQualifiers("zh-rCN")
        val splash = launch().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.layout_privacy).visibility)
        assertEquals("file:///android_asset/zPlusPrivacyPolicyZh.html",
            shadowOf(splash.findViewById<WebView>(R.id.web_privacy)).lastLoadedUrl)
    }

    @Test
    fun cancelStoresTheRefusalAndCloses() {
        val splash = launch().get()
        splash.findViewById<View>(R.id.privacy_cancel).performClick()
        // The default is true, so false can only come from the stored refusal.
        assertFalse(MMKV.defaultMMKV().getBoolean("AgreePrivacy", true))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreeWithPermissionsGrantedOpensMain() {
        // All three checks pass, so Agree leads straight to MainActivity with no settings screen
        // in between.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS, Manifest.permission.BLUETOOTH_CONNECT)
        val splash = launch().get()
        splash.findViewById<View>(R.id.privacy_agree).performClick()
        // The default is false, so true proves that the agreement was stored.
        assertTrue(MMKV.defaultMMKV().getBoolean("AgreePrivacy", false))
        assertEquals(View.GONE, splash.privacyLayout.visibility)
        assertStartedMain(splash)
    }

    @Test
    fun laterStartAsksForEachMissingPermissionInTurn() {
        // Already agreed, so the privacy page is skipped and the permission checks run at once.
        MMKV.defaultMMKV().putBoolean("AgreePrivacy", true)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Write-settings is refused, and ShadowSettings does not yet allow overlays, so both
        // checks fail.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val controller = launch()
        val splash = controller.get()
        assertEquals(View.GONE, splash.privacyLayout.visibility)
        var screen = shadowOf(splash).nextStartedActivityForResult
        // The overlay screen comes first, with request code 4.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION to 4, screen.intent.action to screen.requestCode)
        // Back from the overlay screen with it granted: the write-settings screen is next.
        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().stop().restart().resume()
        screen = shadowOf(splash).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS to 5, screen.intent.action to screen.requestCode)
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        controller.pause().stop().restart().resume()
        val request = shadowOf(splash).lastRequestedPermission
        // The runtime request is for BLUETOOTH_CONNECT alone, with request code 3.
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT) to 3, request.requestedPermissions.toList() to request.requestCode)
        // Refused, even for good: not asked again, the main screen opens.
        splash.onRequestPermissionsResult(3, request.requestedPermissions, intArrayOf(-1))
        assertStartedMain(splash)
    }
}
