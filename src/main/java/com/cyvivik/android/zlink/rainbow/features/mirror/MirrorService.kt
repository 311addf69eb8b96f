/*
 * Keeps a foreground service alive while mirroring, holding the screen awake and Wi-Fi in
 * high-performance mode, and places two 1x1 overlay windows. One overlay switches between black
 * and dark red every 100 ms from a main-looper handler. The other carries a requested screen
 * orientation, which lets rotateScreen force the display to a rotation. onDestroy undoes what
 * onCreate sets up (views, locks, flashing, MessageHub registration) and also returns the screen
 * to portrait. Separately, an incoming InitMediaProjectionEvt is turned into a MediaProjection and
 * posted back on the default EventBus.
 */
package com.cyvivik.android.zlink.rainbow.features.mirror

import app.base.ForegroundService
import app.connection.RotationObserver
import app.projection.InitMediaProjectionEvt
import app.projection.MediaProjectionCreatedEvt
import app.dispatch.MessageHub
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.projection.MediaProjectionManager
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WifiLock
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.os.PowerManager.WakeLock
import android.provider.Settings
import android.view.Surface
import android.view.View
import android.view.WindowManager
import com.cyvivik.zplus.R
import display.Screen
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class MirrorService : ForegroundService(R.string.splash_name_cn, R.string.recording_screen_tip2) {

    companion object {
        /**
         * Starting value of flashToggle. 0 is even, so the first flash tick paints black.
         */
        const val INITIAL_FLASH_TOGGLE = 0
    }

    // Properties

    val flashHandler = createFlashHandler()

    /**
     * Exists so its layout params can carry screenOrientation. It is added in onCreate and
     * re-added by rotateScreen if it has been detached.
     */
    lateinit var rotateView:            View
    lateinit var flashView:             View

    lateinit var layoutParams:          WindowManager.LayoutParams
    /**
     * Counts flash ticks, and its parity picks the colour: 0 is black, 1 is red, 2 is black again.
     */
    var        flashToggle:             Int = INITIAL_FLASH_TOGGLE

    /**
     * Acquired with a timeout in onCreate and released in onDestroy only if it is still held.
     */
    lateinit var mirrorWakeLock:        WakeLock
    lateinit var mirrorWifiLock:        WifiLock

    lateinit var rotateLayoutParams:    WindowManager.LayoutParams
    /**
     * Registered with MessageHub under 2321 from onCreate until onDestroy.
     */
    val      rotationObserver           = RotationObserver(this, 2 )

    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    // Methods

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // 1x1 overlay windows
        layoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 67368).apply {
            width                   = 1
            height                  = 1    }

        rotateLayoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 67368).apply {
            width                   = 1
            height                  = 1    }

        rotateView     = View(this)
        flashView      = View(this)

        getSystemService(WindowManager::class.java).addView(flashView, layoutParams)

        addRotateView()

        mirrorWakeLock = with(applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager) {
            newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ExampleVendor:Mirror")
        }.apply {
            setReferenceCounted(true)
            // 10 * 60 * 1000 = 600000 ms, so the lock releases itself after ten minutes even if
            // onDestroy never runs.
            acquire(10 * 60 * 1000L)
        }

        mirrorWifiLock = with(applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager) {
            createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MirrorService")
        }
        mirrorWifiLock.acquire()

        // Flashing starts only when overlay permission is granted, and the first tick runs 100 ms
        // later.
        if (Settings.canDrawOverlays(this)) {
            flashHandler.sendEmptyMessageDelayed(flashToggle, 100)
        }

        MessageHub.instance.register(2321, rotationObserver)
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.tag("MirrorService").v("onDestroy()")

        // takeIf skips a lock that has already timed out, since releasing an unheld
        // reference-counted wake lock throws.
        mirrorWakeLock.takeIf { it.isHeld }?.release()

        mirrorWifiLock.takeIf { it.isHeld}?.release()

        getSystemService(WindowManager::class.java).apply {
            if (flashView.parent != null) removeView(flashView)
        }

        // Portrait is applied before rotateView is removed, because the forced orientation only
        // acts while that view is attached. rotateScreen re-adds the view if needed.
        rotateScreen(Surface.ROTATION_0)

        getSystemService(WindowManager::class.java).apply {
            if (rotateView.parent != null) removeView(rotateView)
        }

        // Drops the pending flash tick so the handler no longer updates flashView after it has
        // been removed.
        flashHandler.removeCallbacksAndMessages(null)

        MessageHub.instance.unregister(2321, rotationObserver)
    }

    private fun createFlashHandler() = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // msg.what is ignored here; the colour comes from the parity of the flashToggle field.
            flashView.setBackgroundResource(when (flashToggle % 2 == 0) {
                true  -> android.R.color.black
                false -> android.R.color.holo_red_dark })

            getSystemService(WindowManager::class.java).updateViewLayout(flashView, layoutParams)

            // Posts the current count as the message code and then increments it, so the loop
            // repeats every 100 ms until onDestroy clears the queue.
            sendEmptyMessageDelayed(flashToggle++, 100)
        }
    }

    @Subscribe
    fun onInitMediaProjection(initMediaProjectionEvt: InitMediaProjectionEvt) {
        val mediaProjectionManager =
            getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val mediaProjection = mediaProjectionManager.getMediaProjection(
            initMediaProjectionEvt.resultCode,
            initMediaProjectionEvt.data
        )
        // The projection is handed back to subscribers as a MediaProjectionCreatedEvt instead of
        // being returned.
        EventBus.getDefault().post(
            MediaProjectionCreatedEvt(
                mediaProjection
            )
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.tag("MirrorService").v("onStartCommand()")
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and it is not read here.
        return START_STICKY;
    }

    fun rotateScreen(orientation: Int) {
        // ROTATION_0 and any unrecognised value fall back to portrait.
        rotateLayoutParams.screenOrientation = when (orientation) {
            Surface.ROTATION_90  -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else                 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }

        // WindowManager rejects adding a view that is already attached, so the view is added only
        // when it has no parent and otherwise updated in place.
        if (rotateView.parent == null) {
            addRotateView() } else {
            getSystemService(WindowManager::class.java).updateViewLayout(rotateView, rotateLayoutParams) }

        // Turns off auto-rotate and stores the raw Surface rotation as the user rotation, so the
        // system setting matches the overlay's orientation.
        Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(contentResolver, Settings.System.USER_ROTATION,          orientation);
    }

    /**
     * Called from onCreate and from rotateScreen when rotateView has no parent.
     */
    fun addRotateView()  = getSystemService(WindowManager::class.java).addView(rotateView, rotateLayoutParams)

    /** Stores the rotation, a Surface.ROTATION_* value, and turns the screen to it. */
    fun applyRotation(rotation: Int) {
        Screen.rotation = rotation
        rotateScreen(rotation)
    }
}
