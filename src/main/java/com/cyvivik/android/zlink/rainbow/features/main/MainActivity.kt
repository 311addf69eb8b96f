/*
 * Runs the phone side of a mirroring link. It watches USB, Bluetooth, Wi-Fi and screen broadcasts,
 * opens a USB accessory through AccessoryManager or uses the NsdDiscovery endpoint for a network
 * link, and starts screen and audio capture once a MediaProjection arrives over EventBus. The
 * receivers and MessageHub listeners set up in onCreate write into shared fields, AppState and the
 * two LiveData holders. Delayed USB state messages go to mainHandler, where MainMessageHandler
 * handles them. Outgoing bytes pass through sendPacket, which picks the network or USB path from
 * AppState.connectionMode, and resetAllState ends a session. onDestroy undoes the registrations
 * made in onCreate and clears MessageHub's sender and receiver collections.
 */
package com.cyvivik.android.zlink.rainbow.features.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.media.AudioManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.audio.AudioRecorderHolder
import app.base.BaseActivity
import view.click.HideConnectingPopClick
import view.click.MicPermissionCancelClick
import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService
import com.cyvivik.android.zlink.rainbow.features.popupWindow.ConnectingPop
import com.cyvivik.android.zlink.rainbow.features.popupWindow.DialogEnableBtTip
import com.cyvivik.android.zlink.rainbow.features.popupWindow.MicPermissionRequestPop
import com.cyvivik.android.zlink.rainbow.features.popupWindow.UsbConnectPop
import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop
import com.cyvivik.zplus.R
import app.connection.BluetoothProfileListener
import core.AccessoryManager
import core.ActivityCallback
import app.connection.MirrorActionRunnable
import app.connection.BluetoothConnectedHandler
import app.connection.ErrorLogListener
import app.connection.HideConnectingPopAction
import app.connection.FlagResetDismissListener
import app.connection.ExitAppAction
import app.connection.ShowUsbConnectAction
import app.connection.WifiConnectedAction
import app.connection.OpenSettingsAction
import app.connection.WifiConnectPopClickHandler
import app.connection.MainMessageHandler
import app.connection.MicConfirmAction
import app.connection.MicPermissionDismissListener
import app.connection.ConnectionRefusedListener
import app.connection.RotationObserver
import app.connection.DisconnectClickHandler
import app.connection.VideoEncoder
import app.connection.ScreenLockListener
import app.connection.NsdDiscovery
import app.connection.BluetoothSettingsClickHandler
import app.connection.StartRecordClickHandler
import app.connection.stopNsManager
import app.connection.resetNsManager
import app.pages.binding.ConnectPageBinding
import app.projection.MediaProjectionCreatedEvt
import app.gesture.TouchVideoHandler
import io.netty.buffer.Unpooled
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.logging.AppLog
import app.dispatch.MessageWrapper
import app.dispatch.MessageHub
import app.click.MirrorMessages
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.connection.Permissions
import global.AppGlobals
import app.permissions.PermissionUtils
import app.connection.MicPermissionCancelAction
import androidx.core.app.ActivityCompat
import screen.ScreenStateChangeReceiver
import state.AppState
import app.click.setClickAction
import app.click.MirrorMessages.buildMirrorState
import viewmodel.BluetoothLiveDataHolder
import viewmodel.HotspotLiveDataHolder
import java.io.FileOutputStream
import kotlin.math.min

class MainActivity : BaseActivity() {

    /**
     * Set by onMediaProjectionCreated. Every recorder start is wrapped in let, so while this is
     * null no recording starts, but the callers still set bluetoothConnected and mute.
     */
    var mediaProjection: MediaProjection? = null

    /**
     * Both launchers are created in onCreate, before the activity starts, as
     * registerForActivityResult requires. screenCaptureLauncher carries the capture intent from
     * startRecordScreen, and its result goes to ActivityCallback variant 2.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var screenCaptureLauncher: ActivityResultLauncher<Intent>

    var lockScreenState = 0
    var bluetoothReady: Boolean = false
    /**
     * resetAllState sets this back to 0 at the end of every session.
     */
    var mirrorStartTime: Long = 0L
    /**
     * These two form a pair. When pendingRunnable is non-null, resetAllState removes it from
     * delayHandler and nulls both, so the runnable cannot fire after a reset.
     */
    var pendingRunnable: Runnable? = null
    var delayHandler: Handler? = null
    /**
     * A USB_STATE "connected" broadcast that arrives less than 3000 ms after this timestamp is
     * ignored completely.
     */
    var lastUsbConnectTime: Long = 0

    lateinit var bluetoothLiveData: BluetoothLiveDataHolder
    lateinit var hotspotLiveData: HotspotLiveDataHolder

    var enableBtDialog: DialogEnableBtTip? = null

    /**
     * Set to true by updateConnectingState. While it is false, startRecordScreen does nothing and
     * a new MediaProjection leads straight to resetAllState.
     */
    var audioEnabled: Boolean = false
    /** The head unit link is up (8193 true or its init info). */
    @JvmField var isConnected: Boolean = false
    /**
     * While this is true, the Bluetooth receiver leaves the audio route alone. resetAllState
     * clears it in a main-thread coroutine.
     */
    var screenActive: Boolean = false
    /**
     * Set to true each time local recording starts and the phone is muted. On a Bluetooth connect,
     * the recorder is stopped and volume restored only if this is set.
     */
    var bluetoothConnected: Boolean = false
    var wifiConnected: Boolean = false
    var mirrorRequested: Boolean = false
    var searchRetries: Int = 0

    lateinit var mScreenStateChangeReceiver: ScreenStateChangeReceiver
    lateinit var mProjectionWakeLock: PowerManager.WakeLock
    lateinit var mUsbManager: UsbManager
    lateinit var mediaProjectionManager: MediaProjectionManager

    lateinit var mConnectingPop: ConnectingPop
    var micPermissionPop: MicPermissionRequestPop? = null
    @JvmField var wifiConnectPop: WifiConnectPop? = null
    var usbConnectPop: UsbConnectPop? = null

    lateinit var binding: ConnectPageBinding

    /**
     * All three are registered in onCreate and unregistered in onDestroy. Their inner classes read
     * and write this activity's fields.
     */
    val usbReceiver = UsbStateReceiver()
    val bluetoothReceiver = BluetoothStateReceiver()
    val wifiReceiver = WifiStateReceiver()

    /**
     * These are kept in fields so that onDestroy can pass the same instances to
     * MessageHub.unregister. The numbers are the message ids they are registered under.
     */
    val listener8193 = ActivityCallback(this, 4)
    val listener2312 = ActivityCallback(this, 5)
    val listener2322 = ActivityCallback(this, 6)
    val listener2323 = TouchVideoHandler(1)
    val listener2332 = ActivityCallback(this, 7)

    /**
     * Bound to the main looper. UsbStateReceiver posts what = 2 messages here, and onDestroy
     * removes every pending callback and message.
     */
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper(), MainMessageHandler(this))

    val screenStateTask = MirrorActionRunnable(this, 1)
    val wifiTask = MirrorActionRunnable(this, 2)

    /**
     * Int.MAX_VALUE means no volume has been saved. setMediaMuted only records the current level
     * while this still holds the sentinel.
     */
    var savedVolume: Int = Int.MAX_VALUE

    /**
     * While audio mirroring is active (AppState.audioActive) and screenActive is false, this moves
     * audio between Bluetooth and local capture. On a connect it sends buildBtAudioVer(1) and
     * stops the recorder. On a disconnect, or when the adapter turns off after being connected, it
     * sends buildBtAudioVer(0), starts the recorder and mutes music. bluetoothLiveData is updated
     * in every one of these cases.
     */
    inner class BluetoothStateReceiver : BroadcastReceiver() {

        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            AppLog.i("============BT Receive: ${intent.action}===========${Thread.currentThread().name} $screenActive")
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The Int.MIN_VALUE default matches no adapter state, so an intent without the
                    // extra changes nothing.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
                    when (state) {
                        BluetoothAdapter.STATE_OFF -> {
                            AppLog.i("bluetooth  蓝牙关闭：${bluetoothLiveData.liveData.value == true}")
                            // Only a change from true acts. A repeated STATE_OFF, or one that
                            // arrives while no device was connected, does not start the recorder
                            // again.
                            if (bluetoothLiveData.liveData.value == true) {
                                AppLog.i("bluetooth  蓝牙关闭  关闭录音")
                                bluetoothLiveData.liveData.value = false
                                if (AppState.audioActive && !screenActive) {
                                    MessageHub.enqueueOut(MirrorMessages.buildBtAudioVer(0))
                                    mediaProjection?.let(AudioRecorderHolder.recorder::start)
                                    // The flag is set even when mediaProjection is null and no
                                    // recording actually started.
                                    bluetoothConnected = true
                                    setMediaMuted(true)
                                }
                            }
                        }
                    }
                }

                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                    // The -1 default matches neither branch. Connecting and disconnecting states
                    // are also ignored.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)
                    AppLog.i("bluetooth ADAPTER_ACTION_CONNECTION_STATE_CHANGED state $state $screenActive")
                    when (state) {
                        BluetoothAdapter.STATE_CONNECTED -> {
                            bluetoothLiveData.liveData.value = true
                            AppLog.i("bluetooth  蓝牙连接成功  关闭录音")
                            if (AppState.audioActive && !screenActive) {
                                dismissEnableBtDialog()
                                MessageHub.enqueueOut(MirrorMessages.buildBtAudioVer(1))
                                // 蓝牙连接的时候 手动关闭录音
                                if (bluetoothConnected) {
                                    AudioRecorderHolder.recorder.stop()
                                    // Unmuting goes back to the first saved level. savedVolume
                                    // itself is not cleared.
                                    setMediaMuted(false)
                                }
                            }
                        }

                        BluetoothAdapter.STATE_DISCONNECTED -> {
                            bluetoothLiveData.liveData.value = false
                            AppLog.i("bluetooth  蓝牙已断开 开启录音")
                            if (AppState.audioActive && !screenActive) {
                                MessageHub.enqueueOut(MirrorMessages.buildBtAudioVer(0))
                                mediaProjection?.let(AudioRecorderHolder.recorder::start)
                                bluetoothConnected = true
                                setMediaMuted(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles USB attach/detach and the result of the accessory permission request. It does
     * nothing in network mode (connectionMode 1).
     */
    inner class UsbStateReceiver : BroadcastReceiver() {

        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            if (AppState.connectionMode == 1)
                return

            when (intent.action) {
                "android.hardware.usb.action.USB_STATE" -> {
                    // A missing extra counts as connected.
                    val connected = intent.getBooleanExtra("connected", true)
                    AppLog.i("usb connect state: $connected")

                    if (connected) {
                        val currentTime = System.currentTimeMillis()
                        // Example: lastUsbConnectTime = 10000 and now = 12500. The gap is 2500,
                        // which is under 3000, so the method returns before posting any message.
                        if (currentTime - lastUsbConnectTime < 3000) {
                            return
                        }

                        // The connecting popup is shown only if a matching accessory is already
                        // listed.
                        findAccessory()?.let {
                            mConnectingPop.showPopupWindow()
                        }
                    }

                    // Debounce: any pending what = 2 message is replaced, so only the last state
                    // within one second is delivered. Example: detach at t and attach at t+500
                    // deliver only "true" at t+1500.
                    val message = Message().apply {
                        what = 2
                        obj = connected
                    }
                    if (mainHandler.hasMessages(2)) {
                        mainHandler.removeMessages(2)
                    }
                    mainHandler.sendMessageDelayed(message, 1000)
                }

                "com.cyvivik.android.permissions.USB_ACCESSORY_PERMISSION" -> {
                    // This broadcast comes from the PendingIntent that setupAccessory builds. If
                    // permission is granted, setup runs again, and this time hasPermission is
                    // true.
                    val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    AppLog.i("granted: $granted")
                    if (granted) {
                        setupAccessory()
                    } else {
                        // If permission is denied, all popups are hidden and any open accessory
                        // resources are released.
                        dismissPopups()
                        closeAccessoryStreams()
                    }
                }
            }

        }
    }

    /**
     * Mirrors the Wi-Fi radio state into hotspotLiveData. ENABLING and UNKNOWN leave the value as
     * it is.
     */
    inner class WifiStateReceiver : BroadcastReceiver() {

        override fun onReceive(
            context: Context?,
            intent: Intent?,
        ) {
            val state: Int? = intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            AppLog.i("===========WifiStateReceiver_state:$state==========")
            // If the extra is missing, the default 0 equals WIFI_STATE_DISABLING, so that case is
            // skipped together with real DISABLING events.
            if (intent?.action == WifiManager.WIFI_STATE_CHANGED_ACTION && state != WifiManager.WIFI_STATE_DISABLING) {
                when (state) {
                    WifiManager.WIFI_STATE_DISABLED -> hotspotLiveData.liveData.value = false
                    WifiManager.WIFI_STATE_ENABLED -> hotspotLiveData.liveData.value = true
                }
            }
        }
    }

    /**
     * The first mute saves the level; unmuting goes back to it (to the maximum if none was
     * saved), and resetAllState restores it too.
     */
    fun setMediaMuted(isMuted: Boolean) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val minV = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        val mVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Example with a maximum of 15 and music at 9. The first mute saves 9 and sets the
        // minimum. A second mute keeps 9. Unmuting sets min(9, 15) = 9.
        if (isMuted && savedVolume == Int.MAX_VALUE) savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            if (isMuted) minV else min(savedVolume, mVolume),
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mPowerManager = this.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The wake lock is only created here. resetAllState releases it if it is held when
        // recording stops.
        mProjectionWakeLock = mPowerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "Rainbow:Projection"
        )

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        window.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_splash, theme))

        mediaProjectionManager =
            this.applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mUsbManager = this.applicationContext.getSystemService(USB_SERVICE) as UsbManager

        // The popup cannot be closed with back or an outside touch. It closes through its cancel
        // button, which runs HideConnectingPopAction, or through dismissPopups.
        val connectingPop = ConnectingPop(this)
        connectingPop.setBackPressEnable(false)
        connectingPop.setOutSideDismiss(false)
        connectingPop.setOnPopupWindowShowListener(ActivityCallback(this, 0))
        connectingPop.setOnDismissListener(FlagResetDismissListener(this))
        connectingPop.cancelButton.setClickAction(
            HideConnectingPopClick(HideConnectingPopAction(connectingPop, this))
        )
        connectingPop.setPopupGravity(Gravity.BOTTOM)
        mConnectingPop = connectingPop

        // ViewModelProvider returns the same holders across configuration changes. The observers
        // are tied to this activity's lifecycle.
        bluetoothLiveData = ViewModelProvider(this)[BluetoothLiveDataHolder::class.java]
        hotspotLiveData = ViewModelProvider(this)[HotspotLiveDataHolder::class.java]
        bluetoothLiveData.liveData.observe(this, RotationObserver(BluetoothConnectedHandler(this), 0))
        hotspotLiveData.liveData.observe(this, RotationObserver(WifiConnectedAction(this), 1))

        // The result is not kept. At launch this only logs whether the accessory is present.
        findAccessory()

        // Screen on / off / unlock
        mScreenStateChangeReceiver = ScreenStateChangeReceiver(ScreenLockListener(this))
        registerReceiver(mScreenStateChangeReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        })

        val filter = IntentFilter().apply {
            addAction("android.hardware.usb.action.USB_STATE")
            addAction("com.cyvivik.android.permissions.USB_ACCESSORY_PERMISSION")
        }

        // On API 33 and later the receiver is not exported. System broadcasts such as USB_STATE
        // still arrive, and the permission broadcast is addressed to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(usbReceiver, filter)
        }

        registerReceiver(bluetoothReceiver, IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        })

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                wifiReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(wifiReceiver, intentFilter)
        }

        // Ids 2307, 2305, 2308, 2311, 2309, 2313, 2324 and 2329 get listeners created inline here.
        // onDestroy does not unregister them one by one; it clears MessageHub's collections
        // instead. Id 2313 gets both a register and a subscribe callback.
        MessageHub.register(8193, listener8193)
        MessageHub.register(2312, listener2312)
        MessageHub.register(2322, listener2322)
        MessageHub.register(2323, listener2323)
        MessageHub.register(2332, listener2332)
        MessageHub.register(2307, TouchVideoHandler(0))
        MessageHub.subscribe(2305, ActivityCallback(this, 8))
        MessageHub.subscribe(2308, ActivityCallback(this, 9))
        MessageHub.subscribe(2311, ActivityCallback(this, 10))
        MessageHub.register(2313, ActivityCallback(this, 11))
        MessageHub.subscribe(2309, ActivityCallback(this, 12))
        MessageHub.subscribe(2313, ActivityCallback(this, 13))
        MessageHub.subscribe(2324, ActivityCallback(this, 14))
        MessageHub.subscribe(2329, ActivityCallback(this, 15))

        val profileListener = BluetoothProfileListener(this)
        val adapter = (this.applicationContext
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The proxy is delivered asynchronously to BluetoothProfileListener through its
        // service-connected callback.
        adapter.getProfileProxy(this, profileListener, BluetoothProfile.A2DP)

        binding.countText.setClickAction(ExitAppAction(this))
        binding.connectTypeUsbCl.setClickAction(ShowUsbConnectAction(this))
        binding.priceText.setClickAction(DisconnectClickHandler(this))
        binding.titleText.setClickAction(StartRecordClickHandler(this))
        binding.connectBackground.setClickAction(BluetoothSettingsClickHandler(this))
        binding.connectSetting.setClickAction(OpenSettingsAction(this))
        binding.connectTypeWifiCl.setClickAction(WifiConnectPopClickHandler(this))

        val discoveryListener = ConnectionRefusedListener(this)
        // NsdDiscovery keeps this state in shared, non-instance fields. It must be set before any
        // network discovery runs.
        NsdDiscovery.wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        NsdDiscovery.nsdManager = applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
        NsdDiscovery.statusCallback = discoveryListener

        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityCallback(this, 1))
        screenCaptureLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityCallback(this, 2))

        // Registration needs at least one @Subscribe method, which here is
        // onMediaProjectionCreated.
        EventBus.getDefault().register(this)
    }

    /**
     * Each new intent retries accessory setup. setupAccessory returns early if no accessory is
     * listed or AccessoryManager.connected is already true.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppLog.i("onNewIntent")
        setupAccessory()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // j ends up at the last index of RECORD_AUDIO, or stays -1 if that permission was not in
        // this request. When it is -1, both branches below are skipped.
        var j = -1
        for (i in permissions.indices) {
            val permission = permissions[i]
            if (permission == Manifest.permission.RECORD_AUDIO) {
                j = i
            }
        }

        // Request code 17 comes only from startRecordScreen. Calling it again after a grant passes
        // its permission check and launches the capture intent.
        if (requestCode == 17 && j >= 0 && grantResults[j] == PackageManager.PERMISSION_GRANTED) {
            startRecordScreen()
        }

        if (requestCode == 17 && j >= 0 && grantResults[j] != PackageManager.PERMISSION_GRANTED) {
            // Any earlier explanation popup is dismissed first, so only one stays on screen. The
            // new one is stored for the next denial.
            micPermissionPop?.dismiss()
            val pop = MicPermissionRequestPop(this)
            pop.cancelButton.setClickAction(MicPermissionCancelClick(MicPermissionCancelAction(this, pop)))
            pop.confirmButton.setClickAction(MicConfirmAction(this, pop))
            pop.setOnDismissListener(MicPermissionDismissListener(this, pop))
            pop.showPopupWindow()
            micPermissionPop = pop
        }

        // super is still called so that fragments and the base class get the result too.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Asks for at most one thing per onStart: first the overlay permission, then write-settings
     * access, then the Bluetooth runtime permissions. Coming back from a settings screen triggers
     * onStart again, which moves on to the next missing item.
     */
    override fun onStart() {
        super.onStart()
        if (!PermissionUtils.hasPermissions(
                this,
                *Permissions.overlayPermissions
            ) && !Settings.canDrawOverlays(this)
        ) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(intent, 0x1)
        } else if (!PermissionUtils.hasPermissions(
                this,
                *Permissions.settingsPermissions
            ) && !Settings.System.canWrite(this)
        ) {
            val intent = Intent(
                Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(intent, 0x2)

        } else {
            val basePermissions = Permissions.bluetoothPermissions
            if (!PermissionUtils.hasPermissions(this, *basePermissions)) {
                ActivityCompat.requestPermissions(this, basePermissions, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hotspot availability has no broadcast of its own here, so it is checked again each time
        // the activity resumes.
        updateHotspotState()
    }

    override fun onBackPressed() {
        // Back sends the task to the background instead of finishing, so the activity and its
        // receivers stay alive.
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.i("activity_onDestroy")
        EventBus.getDefault().unregister(this)

        unregisterReceiver(usbReceiver)
        unregisterReceiver(bluetoothReceiver)
        unregisterReceiver(mScreenStateChangeReceiver)

        MessageHub.unregister(8193, listener8193)
        unregisterReceiver(wifiReceiver)
        MessageHub.unregister(2312, listener2312)
        MessageHub.unregister(2322, listener2322)
        MessageHub.unregister(2323, listener2323)
        MessageHub.unregister(2332, listener2332)

        // Clearing under the MessageHub lock also removes the inline listeners from onCreate,
        // which were never unregistered one by one.
        synchronized(MessageHub) {
            MessageHub.senders.clear()
        }
        synchronized(MessageHub) {
            MessageHub.receivers.clear()
        }
        // Passing null removes every pending message and callback, including a debounced USB state
        // message.
        mainHandler.removeCallbacksAndMessages(null)
    }

    // 投屏授权
    @Subscribe
    fun onMediaProjectionCreated(mediaProjectionCreatedEvt: MediaProjectionCreatedEvt) {
        val projection = mediaProjectionCreatedEvt.mediaProjection
        mediaProjection = projection
        // If the system or the user stops the projection, the whole session is torn down through
        // resetAllState.
        projection?.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                super.onStop()
                resetAllState()
            }
        }, null)

        AppLog.i("aa-=-=-=-=-=-=-=-=startmirror $audioEnabled-- $mirrorRequested--${Thread.currentThread().name}")
        // A projection that arrives while audioEnabled is false ends the session at once.
        if (!audioEnabled) {
            resetAllState()
        } else {
            MessageHub.enqueueOut(
                MirrorMessages.buildBtAudioVer(
                    if (!screenActive && mirrorRequested) {
                        1
                    } else {
                        0
                    }
                )
            )
            binding.setExpanded(true)
            AppState.audioActive = true
            MessageHub.enqueueOut(buildMirrorState(1))
            // The delayed runnable is posted through priceText, so it runs on the main thread 300
            // ms after the mirror state message has been queued.
            binding.priceText.postDelayed(MirrorActionRunnable(this, 0), 300)
            if (!mirrorRequested || screenActive) {
                mediaProjection?.let(AudioRecorderHolder.recorder::start)
                bluetoothConnected = true
                setMediaMuted(true)
            }
            AppLog.i("MainActivitystartMirror-$screenActive--$mirrorRequested")
            // Example cases. screenActive false and mirrorRequested true: version 1, no recording,
            // move to background. Both false: version 0, recording and muting, then the Bluetooth
            // tip is shown. screenActive true: version 0, recording, move to background.
            if (!screenActive && !mirrorRequested) {
                try {
                    AppLog.i("showEnableBtDialog-$screenActive--$mirrorRequested")
                    dismissEnableBtDialog()
                    val tip = DialogEnableBtTip(this)
                    tip.setPopupGravity(Gravity.CENTER)
                    tip.setBackPressEnable(false)
                    tip.setOutSideDismiss(false)
                    tip.showPopupWindow()
                    enableBtDialog = tip
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLog.e("showEnableBtDialogError")
                }
            } else { // 回到桌面
                moveTaskToBack(true)
            }
        }

    }

    /**
     * Opens the listed accessory and starts the USB session. The flag is read before any early
     * return. connectionMode is set to 0 even when AccessoryManager.connected is already true.
     */
    fun setupAccessory() {
        val requestPermission = AppState.autoRequestUsbPermission
        val accessory = findAccessory() ?: return
        AppState.connectionMode = 0
        AppLog.i("setupAccessory: ${AccessoryManager.connected}---$requestPermission")
        if (AccessoryManager.connected) {
            return
        }
        // The flag is set before the permission check so that a second call returns early. Every
        // failure path below sets it back to false.
        AccessoryManager.connected = true
        val hasPermission = AccessoryManager.mUsbManager.hasPermission(accessory)
        AppLog.i("permission $hasPermission")
        if (!hasPermission) {
            if (requestPermission) {
                // The mutable broadcast carries the action that usbReceiver listens for. If
                // automatic requests are off, the call just gives up until the next attempt.
                val broadcast = PendingIntent.getBroadcast(
                    AccessoryManager.appContext,
                    0,
                    Intent("com.cyvivik.android.permissions.USB_ACCESSORY_PERMISSION").setPackage(packageName),
                    PendingIntent.FLAG_MUTABLE
                )
                AppLog.i("requestPermission :$hasPermission")
                AccessoryManager.mUsbManager.requestPermission(accessory, broadcast)
            }
            // The flag is cleared so that the setupAccessory call from the permission broadcast
            // gets past the connected guard.
            AccessoryManager.connected = false
        } else {
            AppLog.i("manager ${AccessoryManager.mUsbManager} device $accessory ${accessory.serial}")
            try {
                // The descriptor is kept in AccessoryManager.port so that closeAccessoryStreams
                // can close it later. A null descriptor makes the setup fail softly.
                AccessoryManager.port = AccessoryManager.mUsbManager.openAccessory(accessory)
                AppLog.i("parcelable ${AccessoryManager.port} ${AccessoryManager.port?.statSize}")
                val descriptor = AccessoryManager.port?.fileDescriptor
                AppLog.i("fd $descriptor")
                if (descriptor == null) {
                    AccessoryManager.connected = false
                } else {
                    dismissPopups()
                    AccessoryManager.outputStream = FileOutputStream(descriptor)
                    // Only after the output stream exists is a message with id 2311 and an empty
                    // payload queued, and then the read thread is started.
                    MessageHub.enqueueOut(MessageWrapper(2311, ByteArray(0)))
                    AccessoryManager.readThread = AccessoryManager.ReadThread().also { it.start() }
                }
            } catch (e: Exception) {
                // Any exception from openAccessory or the stream setup clears the connected flag,
                // so a later call can try again.
                AccessoryManager.connected = false
                AppLog.e(e)
            }
        }
    }

    /**
     * Sets hotspotLiveData to true if the phone is tethering or connected to Wi-Fi, and false
     * otherwise. Example: hotspot off but joined to a Wi-Fi network gives true, and neither gives
     * false.
     */
    fun updateHotspotState() {
        val hotspotState = hotspotLiveData.liveData
        var available = true
        // A tethered interface means the hotspot is on
        val iface: String? = try {
            // getTetheredIfaces is read through reflection. Any exception, for example when the
            // method is missing or access is refused, is logged and gives null.
            val method = ConnectivityManager::class.java.getDeclaredMethod("getTetheredIfaces")
            val connectivityManager = AppGlobals.appContext.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val result = method.invoke(connectivityManager)
            if (result is Array<*> && result.isNotEmpty()) {
                AppLog.i("TetheredFaces " + result.joinToString())
                val first = result.first()
                // Only the first element is checked, and only to decide whether a tethered
                // interface exists.
                if (first is String) {
                    AppLog.i("Hotspot interface name $first")
                    first
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            AppLog.e(e)
            null
        }
        // Without a tethered interface, fall back to the Wi-Fi connection state
        if (iface.isNullOrBlank()) {
            val connectivityManager = AppGlobals.appContext.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (networkInfo?.isConnected != true) {
                available = false
            }
        }
        hotspotState.value = available
    }

    fun startRecordScreen() {
        AppLog.i("startRecordScreen: $audioEnabled ${VideoEncoder.isRecording}")
        // Does nothing until updateConnectingState has set audioEnabled.
        if (!audioEnabled) {
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // While VideoEncoder is recording, no second capture prompt is launched.
            if (!VideoEncoder.isRecording) {
                val intent = mediaProjectionManager.createScreenCaptureIntent()
                screenCaptureLauncher.launch(intent)
            }
        } else {
            // The result comes back through onRequestPermissionsResult under code 17, which calls
            // this method again on a grant.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 17)
        }
    }

    fun findAccessory(): UsbAccessory? {
        val accessoryList = mUsbManager.accessoryList
        // Takes the first accessory whose manufacturer exactly equals "Zlink", case-sensitive. A
        // null accessoryList gives null.
        val accessory: UsbAccessory? = accessoryList?.firstOrNull { acc ->
            acc.manufacturer == "Zlink"
        }

        AppLog.i("found accessory $accessory")
        return accessory
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun resetAllState() {

        AppLog.i("resetAllState")

        // Cancels any delayed runnable before the other state changes, so it cannot run against a
        // session that has been reset.
        pendingRunnable?.let { runnable ->
            delayHandler?.removeCallbacks(runnable)
            delayHandler = null
            pendingRunnable = null
        }

        mirrorStartTime = 0

        when (AppState.connectionMode) {
            // In USB mode the peer is sent mirror state 0. In network mode the two NSD calls run
            // as separate IO coroutines, so their relative order is not fixed.
            0 -> {
                MessageHub.enqueueOut(buildMirrorState(0))
            }
            1 -> {
                GlobalScope.launch(Dispatchers.IO) { resetNsManager() }
                GlobalScope.launch(Dispatchers.IO) { stopNsManager() }
            }
        }

        // Everything in this branch runs only when audio mirroring was active, including setting
        // connectionMode to -1 and restoring the volume.
        if (AppState.audioActive) {
            //activity的展开状态;
            binding.setExpanded(false)

            AppState.audioActive = false

            if (VideoEncoder.isRecording) {
                // The wake lock is released only if it is held, because release on a lock that is
                // not held throws.
                mProjectionWakeLock.takeIf { it.isHeld }?.release()
                VideoEncoder.isRecording = false
                VideoEncoder.release(true)
                AudioRecorderHolder.recorder.stop()
            }

            AppState.connectionMode = -1

            // Restore the music volume saved by setMediaMuted
            if (savedVolume != Int.MAX_VALUE) {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // The saved level is written back as it is, without the maximum cap used in
                // setMediaMuted. savedVolume keeps its value afterwards.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND)
            }
        }

        // These steps run on every reset, whether or not audio was active.
        binding.setVisible(false)
        AppState.mode = 1

        stopService(Intent(this, MirrorService::class.java))
        // Dispatchers.Main keeps the dialog work on the main thread no matter which thread called.
        // Because the coroutine uses lifecycleScope, it is dropped if the activity has already
        // been destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            dismissEnableBtDialog()
            screenActive = false
        }
    }

    fun dismissPopups() {
        // A popup that is null or not showing is skipped. mConnectingPop is lateinit, so this must
        // not run before onCreate has set it.
        wifiConnectPop?.takeIf { it.isShowing }?.dismiss()
        usbConnectPop?.takeIf { it.isShowing }?.dismiss()
        mConnectingPop.takeIf { it.isShowing }?.dismiss()
    }

    fun dismissEnableBtDialog() {
        enableBtDialog?.takeIf { it.isShowing }?.dismiss()
    }

    @Synchronized
    fun sendPacket(bs: ByteArray) {
        // Example: a 20000-byte packet is sent as chunks of 8000, 8000 and 4000. An empty array
        // sends nothing.
        val chunkSize = 8 * 1000

        if (AppState.connectionMode == 1) {
            var pos = 0
            while (bs.size > pos) {
                val remainingBytes = bs.size - pos
                val copyLength = min(chunkSize, remainingBytes)
                val pt = pos + copyLength
                val data = bs.copyOfRange(pos, pt)

                pos = pt

                // The endpoint and its channel are looked up for each chunk. If the channel is
                // inactive or not writable, that chunk is skipped without an error.
                val client = NsdDiscovery.endpoint
                if (client != null) {
                    try {
                        val channel = client.channel?.takeIf { it.isActive && it.isWritable }
                        // syncUninterruptibly blocks until the write finishes. If the write fails,
                        // the exception is caught and logged below.
                        channel?.writeAndFlush(Unpooled.copiedBuffer(data))
                            ?.syncUninterruptibly()
                            ?.addListener(ErrorLogListener())
                    } catch (e: Exception) {
                        AppLog.e(e)
                    }
                }
            }
        } else {
            var offset = 0
            while (bs.size > offset) {
                val length = Math.min(chunkSize, bs.size - offset)
                val end = offset + length
                val data = bs.copyOfRange(offset, end)

                offset = end

                try {
                    // After a failed write, closeAccessoryStreams sets outputStream to null, so
                    // the remaining chunks of this packet pass through the null-safe calls as
                    // no-ops.
                    AccessoryManager.outputStream?.write(data)
                    AccessoryManager.outputStream?.flush()
                } catch (e: Exception) {
                    AppLog.e(e)
                    closeAccessoryStreams()
                }
            }
        }
    }

    companion object {

        /** USB confirmed: mirroring may start once the accessory is set up. */
        @JvmStatic
        fun updateConnectingState(activity: MainActivity) {
            // The flag is set before setup so that a MediaProjection or startRecordScreen call
            // that comes later sees it already true.
            activity.audioEnabled = true
            activity.setupAccessory()
        }

        @JvmStatic
        fun closeAccessoryStreams() {
            AppLog.i("clearAccessory")
            AccessoryManager.run {
                connected = false
                readThread?.apply {
                    // The read thread is stopped both through its running flag and through
                    // interrupt, so it also wakes from a blocking read or a wait.
                    running = false
                    interrupt()
                }
                port?.close()
                outputStream?.flush()
                outputStream?.close()

                // The fields are set to null last. This is how sendPacket and the next
                // setupAccessory can tell that no accessory is open.
                readThread = null
                port = null
                outputStream = null
            }
        }
    }
}
