/*
 * Launches each screen under Robolectric and checks its views and bindings. The splash is started
 * with the manifest's launch intent, and the main and settings screens are started directly.
 * ShadowTetheringManager answers tethering queries, which Robolectric has no service for.
 */
package com.cyvivik.android.zlink.rainbow

import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.view.SettingActivity
import com.cyvivik.android.zlink.rainbow.features.view.SplashActivity
import com.cyvivik.zplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ShadowTetheringManager

/** Each screen comes up through the manifest and shows its views. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class])
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun splashShowsPrivacyNoticeOnFirstStart() {
        // The manifest's launch intent, as a launcher would send it; !! fails if the manifest
        // names no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.layout_privacy).visibility)
        // The English page under the default locale; SplashTest checks the Chinese one under
        // zh-rCN.
        assertEquals("file:///android_asset/zPlusPrivacyPolicyEn.html",
            shadowOf(splash.findViewById<WebView>(R.id.web_privacy)).lastLoadedUrl)
        assertNotNull(splash.findViewById(R.id.privacy_agree))
    }

    @Test
    fun mainScreenBindsItsRows() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The binding's USB row must be the very view with that id in the layout.
        assertTrue(main.binding.connectTypeUsbCl.id == R.id.connect_type_usb_cl)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.connect_type_wifi_cl).visibility)
        assertNotNull(main.findViewById(R.id.connect_setting))
        // Destroyed so the main screen does not keep running into later tests.
        controller.destroy()
    }

    @Test
    fun settingsScreenBindsItsRows() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(settings.binding.projectionModeLayout.id == R.id.setting_projection_mode)
        assertNotNull(settings.findViewById(R.id.root_frame))
    }
}
