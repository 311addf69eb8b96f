/*
 * Robolectric tests of MainActivity's visible behaviour. They check which clicks open which
 * screens or pops, what cancelling the connecting and mic pops resets, and how Bluetooth and Wi-Fi
 * broadcasts reach the LiveData holders and the Wi-Fi pop's button text. They also check that
 * muting saves the music volume and unmuting restores it. Every activity started here is recorded
 * and destroyed after its test.
 */
package com.cyvivik.android.zlink.rainbow

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.view.View
import com.cyvivik.android.zlink.rainbow.features.popupWindow.DialogEnableBtTip
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import state.AppState
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.view.SettingActivity
import com.cyvivik.zplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.ShadowTetheringManager

/** The main screen's controls, pops and the Bluetooth, hotspot and screen-lock state. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class])
class MainScreenTest {
    /**
     * Every controller that start made, so destroy can tear all of them down.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also(started::add).get()

    /** A destroyed activity leaves the hub and EventBus, so no later test meets it there. */
    @After
    fun destroy() = started.forEach { it.destroy() }

    /**
     * Runs work posted to the main looper, such as pop dismissals and receiver callbacks, before
     * the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun controlsOpenWhatTheyOpen() {
        val main = start()
        main.binding.connectSetting.performClick()
        // The settings control starts SettingActivity for a result.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        main.binding.connectTypeUsbCl.performClick()
        // With no accessory attached, the USB control only shows this toast.
        assertEquals(main.getString(R.string.main_no_aoa_connect), ShadowToast.getTextOfLatestToast())
        val usb = main.getSystemService(UsbManager::class.java)
        shadowOf(usb).setAttachedUsbAccessory(UsbAccessory("Zlink", "HU", "", "1", "", "1"))
        main.binding.connectTypeUsbCl.performClick()
        // Once an accessory is attached, the same click opens the USB pop.
        val usbPop = main.usbConnectPop!!
        assertTrue(usbPop.isShowing)
        usbPop.cancelButton.performClick()
        // The dismissal only takes effect after the looper runs.
        idle()
        assertFalse(usbPop.isShowing)

        main.binding.connectTypeWifiCl.performClick()
        val wifiPop = main.wifiConnectPop!!
        assertTrue(wifiPop.isShowing)
        // The background control opens Bluetooth settings.
        main.binding.connectBackground.performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun connectingPopCancelResetsAllState() {
        val main = start()
        // Mode 0 and audio on are set first, so the cancel's reset to mode 1 and audio off can be
        // seen.
        AppState.mode = 0
        main.audioEnabled = true
        main.mConnectingPop.showPopupWindow()
        idle()
        // Showing the pop sets the binding's lock flag.
        assertTrue(main.binding.isLocked == true)
        main.mConnectingPop.cancelButton.performClick()
        idle()
        assertFalse(main.mConnectingPop.isShowing)
        assertEquals(false, main.binding.isLocked)
        assertFalse(main.audioEnabled)
        assertEquals(1, AppState.mode)
    }

    @Test
    fun micAndBluetoothPopsDoWhatTheirButtonsSay() {
        val main = start()
        main.audioEnabled = true
        // A denied RECORD_AUDIO result for request 17 brings up the mic pop.
        main.onRequestPermissionsResult(17, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Confirm asks for RECORD_AUDIO again with the same code 17 and leaves audio enabled.
        main.micPermissionPop!!.confirmButton.performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(17, request.requestCode)
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        assertTrue(main.audioEnabled)
        // A second denial followed by cancel dismisses the pop and sets mode 1.
        main.onRequestPermissionsResult(17, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        main.micPermissionPop!!.cancelButton.performClick()
        idle()
        assertFalse(main.micPermissionPop!!.isShowing)
        assertEquals(1, AppState.mode)

        val tip = DialogEnableBtTip(main).apply { showPopupWindow() }
        // The tip's enable button opens Bluetooth settings.
        tip.contentView.findViewById<View>(R.id.btn_enable_bt).performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun bluetoothAndHotspotBroadcastsDriveLiveDataAndWifiPop() {
        val main = start()
        // A connected state puts true into the Bluetooth LiveData.
        main.sendBroadcast(Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED))
        idle()
        assertEquals(true, main.bluetoothLiveData.liveData.value)

        // The Wi-Fi pop is opened first so its button text can be checked.
        main.binding.connectTypeWifiCl.performClick()
        // Wi-Fi enabled sets the hotspot LiveData true and relabels the button soft_ap_enabled;
        // disabled brings back wifi_connect_enable_btn.
        main.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        idle()
        assertEquals(true, main.hotspotLiveData.liveData.value)
        assertEquals(main.getString(R.string.soft_ap_enabled), main.wifiConnectPop!!.hotspotConnectEnableBtn.text.toString())
        main.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        idle()
        assertEquals(main.getString(R.string.wifi_connect_enable_btn), main.wifiConnectPop!!.hotspotConnectEnableBtn.text.toString())
    }

    @Test
    fun mutingSavesTheVolumeOnceAndUnmutingRestoresIt() {
        val main = start()
        val audio = main.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // Muting twice must keep the saved volume at 5 rather than the muted level, so unmuting
        // still restores 5.
        main.setMediaMuted(true)
        main.setMediaMuted(true)
        main.setMediaMuted(false)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
