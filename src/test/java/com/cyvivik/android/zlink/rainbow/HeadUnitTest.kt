/*
 * End-to-end Robolectric tests that link MainActivity to a HeadUnit peer and then exchange framed
 * messages in both directions. The link is either a USB accessory granted through the permission
 * broadcast or Wi-Fi through testing.wifiSearch. Effects are checked where the app leaves them:
 * MMKV keys, AppState, Screen, TouchEventQueue, toasts and AccessoryManager. Each test starts with
 * empty MessageHub maps and a fresh MainActivity. It ends by closing discovery, the accessory
 * streams, the peer and the activity, so no live link or handler carries into the next test.
 */
package com.cyvivik.android.zlink.rainbow

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Looper.getMainLooper
import app.connection.NsdDiscovery
import app.dispatch.MessageHub
import app.dispatch.MessageWrapper
import app.gesture.TouchEventQueue
import core.AccessoryManager
import state.AppState
import display.Screen
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService
import com.cyvivik.android.zlink.rainbow.proto.MirrorStateProto.MirrorState
import com.cyvivik.android.zlink.rainbow.proto.VideoDisplayProto.VideoDisplayMsg
import com.cyvivik.zplus.R
import com.tencent.mmkv.MMKV
import headunit.HeadUnit
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.ShadowAccessoryUsbManager
import testing.ShadowTetheringManager
import testing.wifiSearch

/** The links and the protocol, end to end against the head-unit stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class, ShadowAccessoryUsbManager::class])
class HeadUnitTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The default MMKV instance, where the app keeps values it receives from the peer.
     */
    private val store get() = MMKV.defaultMMKV()
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Set by usbLink or wifiLink so stop can close whichever peer the test opened; stays null if
     * none was opened.
     */
    private var hu: HeadUnit? = null

    @Before
    fun start() {
        MessageHub.senders.clear() // handlers of activities that other tests left running
        MessageHub.receivers.clear()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        // The discovery callback and endpoint are shared beyond this test, so they are cleared
        // before the next test sets up its own.
        NsdDiscovery.statusCallback = null
        NsdDiscovery.endpoint?.close()
        MainActivity.closeAccessoryStreams()
        hu?.close()
        main.pause().stop().destroy()
        // Back to -1, the no-link value, so the next test starts unconnected.
        AppState.connectionMode = -1
    }

    /** USB: the accessory is plugged in, the user grants permission, the app opens it. */
    private fun usbLink(): HeadUnit {
        val usb = shadowOf(app.getSystemService(UsbManager::class.java))
        val accessory = UsbAccessory("Zlink", "HU", null, "1", null, "1")
        usb.setAttachedUsbAccessory(accessory)
        // Revoking first makes the app request permission before it may open the accessory.
        usb.revokePermission(accessory, app.packageName)
        // Announces USB as connected to the app's receivers.
        app.sendBroadcast(Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true))
        shadowOf(getMainLooper()).idle()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)) // the receiver's debounce
        // With FLAG_NO_CREATE this returns the PendingIntent the app already made for its
        // permission request, or null if it made none, in which case send below fails.
        val request = PendingIntent.getBroadcast(app, 0, Intent("com.cyvivik.android.permissions.USB_ACCESSORY_PERMISSION")
            .setPackage(app.packageName), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_NO_CREATE)
        usb.grantPermission(accessory)
        // Fires that intent with EXTRA_PERMISSION_GRANTED true filled in, as the system does once
        // the user accepts.
        request.send(app, 0, Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        shadowOf(getMainLooper()).idle()
        // Set once the app opens the accessory; !! fails the test if it never did.
        val end = ShadowAccessoryUsbManager.headUnitEnd!!
        return HeadUnit(end.getInputStream(), end.getOutputStream()).also { hu = it }
    }

    /** Wi-Fi: the pop's search. */
    private fun wifiLink(): HeadUnit = wifiSearch(main.get()).also { hu = it }

    /**
     * Polls every 10 ms for up to 5 s (5_000_000_000 ns) and drains the main looper each round so
     * work the app posted there runs; check throws IllegalStateException on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
    }

    private fun initInfoStoresSize(hu: HeadUnit) {
        // The app's first frame after linking has id 2311.
        assertEquals(2311, hu.read().id)
        // With version 3 in the header, AppState.version must become 3.
        hu.version = 3
        hu.initInfo(1280, 720)
        // Storing does not happen on the test thread, so the values are polled for rather than
        // asserted at once.
        waitFor { store.getInt("DisplayWidth", 0) == 1280 && store.getInt("DisplayHeight", 0) == 720 }
        assertEquals(3, AppState.version)
    }

    @Test
    fun usbLinkCarriesInitInfo() = initInfoStoresSize(usbLink())

    @Test
    fun wifiLinkCarriesInitInfo() = initInfoStoresSize(wifiLink())

    @Test
    fun heartbeatIsAnsweredAndItsTimeoutResets() {
        val hu = usbLink()
        // Consumes the app's opening frame so the next read sees the heartbeat answer, id 2320.
        hu.read()
        hu.heartbeat()
        assertEquals(2320, hu.read().id)
        Thread.sleep(3000) // the app times heartbeats by the wall clock, its checks by the looper
        // Once 3 s pass without another heartbeat, one second of looper time runs the check, which
        // sends id 2308 carrying MirrorState 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        val reset = hu.read()
        assertEquals(2308, reset.id)
        assertEquals(0, (reset.decode() as MirrorState).state)
    }

    @Test
    fun headUnitMessagesReachTheirHandlers() {
        val service = Robolectric.buildService(MirrorService::class.java).create()
        // The check below expects one step past this value modulo 4, so a starting 3 would have to
        // become 0.
        val rotation = Screen.rotation
        TouchEventQueue.touchEvents.clear()
        val hu = usbLink()
        hu.read()
        hu.rotation(1)
        hu.videoDisplay(2)
        hu.btAudioVersion(1)
        hu.touch(10, 20, true)
        // Request 1 ends in the app_no_install toast that is checked below.
        hu.launcherRequest(1)
        // The messages are handled asynchronously, so all three effects are awaited together.
        waitFor { TouchEventQueue.touchEvents.isNotEmpty() && main.get().bluetoothConnected && ShadowToast.shownToastCount() > 0 }
        assertEquals(app.getString(R.string.app_no_install), ShadowToast.getTextOfLatestToast())
        assertEquals((rotation + 1) % 4, Screen.rotation)
        assertEquals(2, store.getInt("videoDisplay", 0))
        // poll removes the queued touch, and !! fails if none arrived.
        TouchEventQueue.touchEvents.poll()!!.run { assertTrue(x == 10 && y == 20 && isDown) }
        service.destroy()
    }

    @Test
    fun usbPacketSplitAcrossReadsArrivesWholeAndUnplugEndsTheLink() {
        val hu = usbLink()
        hu.read()
        val frame = HeadUnit.frame(2323, VideoDisplayMsg.newBuilder().setVideoDisplay(2).build().toByteArray())
        // The first 17 bytes go out, then the rest 200 ms later, so the app's first read holds
        // only part of the frame.
        hu.write(frame.copyOf(17))
        Thread.sleep(200)
        hu.write(frame.copyOfRange(17, frame.size))
        // The value arriving shows that the two reads were joined into one frame.
        waitFor { store.getInt("videoDisplay", -1) == 2 }
        hu.close()
        // Closing the peer end makes the app notice the unplug and clear connected.
        waitFor { !AccessoryManager.connected }
    }

    @Test
    fun badHeaderIsDropped() {
        val hu = wifiLink()
        hu.read()
        // Byte 3 of the frame is overwritten with 0x11, which spoils the header.
        hu.write(HeadUnit.frame(2323, VideoDisplayMsg.newBuilder().setVideoDisplay(2).build().toByteArray()).also { it[3] = 0x11 })
        // A heartbeat sent after the bad frame still gets its 2320 answer, so the link survives
        // the drop.
        hu.heartbeat()
        assertEquals(2320, hu.read().id)
        // -1 is the read default, so the bad frame's value was never stored.
        assertEquals(-1, store.getInt("videoDisplay", -1))
    }

    @Test
    fun outboundBodyOver8000BytesArrivesWhole() {
        val hu = usbLink()
        hu.read()
        // Byte values repeat every 256 positions, so a lost, repeated or reordered piece would not
        // match.
        val video = ByteArray(20000) { it.toByte() }
        // 20000 bytes, well over 8000, go out as a single message with id 2305.
        MessageHub.enqueueOut(MessageWrapper(2305, video))
        val frame = hu.read()
        assertEquals(2305, frame.id)
        // The payload follows 20 leading body bytes and must come back complete in one frame.
        assertArrayEquals(video, frame.body.copyOfRange(20, frame.body.size))
    }
}
