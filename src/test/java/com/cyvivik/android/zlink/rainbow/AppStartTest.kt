/*
 * Robolectric tests that the manifest's application, created before each test, installs the
 * ChunkedLog Timber tree and fills Screen, AppGlobals, AccessoryManager, ApiClient and
 * ReflectionBootstrap. They also check that AppState.isForeground follows activity start and stop.
 * Two more tests check that a long message is split into log entries of at most 4000 characters,
 * and that a toast requested from a worker thread appears once the main looper runs.
 */
package com.cyvivik.android.zlink.rainbow

import android.os.Looper
import android.widget.Toast
import api.ApiClient
import android.hardware.usb.UsbManager
import core.AccessoryManager
import display.Screen
import global.AppGlobals
import app.core.ChunkedLog
import app.device.ReflectionBootstrap
import app.logging.AppLog
import app.message.ToastUtils
import state.AppState
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.view.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testing.ShadowTetheringManager
import timber.log.Timber
import kotlin.concurrent.thread

/** The manifest's application sets the app up; its log and toast helpers work from any thread. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class])
class AppStartTest {
    /**
     * A getter rather than a stored value, so each use reads the application that Robolectric
     * created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun applicationSetsUpAndTrackerFollowsTheForeground() {
        assertTrue(app is RainbowApp)
        assertTrue(Timber.forest().any { it is ChunkedLog })
        assertTrue(Screen.width > 0 && Screen.height > 0 && AppGlobals.appContext === app)
        // AccessoryManager must hold the same application and that application's own UsbManager
        // service.
        assertTrue(AccessoryManager.appContext === app && AccessoryManager.mUsbManager === app.getSystemService(UsbManager::class.java))
        assertNotNull(ApiClient.instance)
        assertNotNull(ReflectionBootstrap.vmRuntime)
        // The reflective lookup must have found a method with exactly this name.
        assertEquals("setHiddenApiExemptions", ReflectionBootstrap.exemptMethod!!.name)

        // setup runs create, start and resume, so the flag is already true; stop clears it and
        // start sets it again.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(AppState.isForeground)
        splash.pause().stop()
        assertFalse(AppState.isForeground)
        splash.start()
        assertTrue(AppState.isForeground)
    }

    @Test
    fun longMessageIsLoggedInChunksOfAtMost4000() {
        ShadowLog.clear()
        // The message is 9000 characters, then a newline and "end". The expected entries are 4000,
        // 4000, 1000 and 3 long, so a chunk ends every 4000 characters and at the newline, and the
        // newline itself is dropped.
        AppLog.i("a".repeat(9000) + "\nend")
        val logged = ShadowLog.getLogsForTag("zj").map { it.msg }
        // Every test's application plants its own tree into Timber's shared forest.
        assertEquals(listOf(4000, 4000, 1000, 3), logged.take(4).map { it.length })
        // Joined, the chunks rebuild the message without its newline, so no character is lost or
        // repeated.
        assertEquals("a".repeat(9000) + "end", logged.take(4).joinToString(""))
        assertTrue(logged.all { it.length <= 4000 })
    }

    @Test
    fun toastFromAWorkerThreadShows() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // join makes sure the worker has finished before the looper is drained.
        thread { ToastUtils.showToastFromAnyThread(Toast.LENGTH_SHORT, controller.get(), "from worker") }.join()
        // Draining the main looper runs whatever the helper queued there before the toast text is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("from worker", ShadowToast.getTextOfLatestToast())
        controller.destroy() // a live activity would still get later tests' EventBus events
        // Checks that destroy also unregistered the activity from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()))
    }
}
