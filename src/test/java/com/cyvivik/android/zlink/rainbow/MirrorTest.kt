/*
 * Runs the app end to end under Robolectric. Each test opens a link to a HeadUnit peer, over USB
 * through ShadowAccessoryUsbManager's loopback socket or over Wi-Fi through wifiSearch.
 * startMirroring then answers the app's first packet, 2311, with init info and plays the consent
 * screen. After that, tests read numbered packets at the peer or push packets into MessageHub
 * through receive. MessageHub, VideoEncoder, AudioRecorderHolder, NsdDiscovery and AppState are
 * process-wide and outlive a test, so connect clears the hub first and close tears each of them
 * down.
 */
package com.cyvivik.android.zlink.rainbow

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.media.AudioManager
import android.media.AudioRecord
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.content.pm.ActivityInfo
import android.hardware.display.DisplayManager
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.audio.AudioRecorderHolder
import app.connection.NsdDiscovery
import app.connection.VideoEncoder
import app.dispatch.MessageHub
import app.dispatch.PacketCodec
import state.AppState
import display.Screen
import app.util.intToBytes
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService
import com.cyvivik.android.zlink.rainbow.proto.InitInfoProto.InitInfoMsg
import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto
import com.cyvivik.android.zlink.rainbow.proto.MirrorLauncherProto.MirrorLauncherMsg
import com.cyvivik.android.zlink.rainbow.proto.RotationStateProto.RotationState
import com.cyvivik.android.zlink.rainbow.proto.ScreenStateProto
import com.cyvivik.zplus.R
import com.google.protobuf.GeneratedMessageLite
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import testing.ShadowCaptureAudioManager
import testing.ShadowTetheringManager
import testing.ShadowAccessoryUsbManager
import testing.wifiSearch
import headunit.HeadUnit
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * Mirroring, from the user's connect (the USB pop's Connect or the Wi-Fi pop's Search), the head
 * unit's init info and the consent result to packets at the head-unit stand-in. The test plays the
 * system's consent screen: its result carries a projection token, as the system's does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class, ShadowCaptureAudioManager::class, ShadowAccessoryUsbManager::class])
class MirrorTest {
    /**
     * Read afresh on each use, since Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built in connect before every test and destroyed last in close.
     */
    private lateinit var activity: ActivityController<MainActivity>
    private val main get() = activity.get()
    /**
     * Set by startMirroring or by a test that builds the service itself. It stays null otherwise,
     * so close skips its destroy; JUnit makes a new instance per test, so it never carries over.
     */
    private var service: ServiceController<MirrorService>? = null
    /**
     * Set by usbConnect or wifiLink, so close can shut whichever link the test opened.
     */
    private var hu: HeadUnit? = null

    @Before
    fun connect() {
        // Drops the hub handlers of activities that earlier test classes left running.
        synchronized(MessageHub) { MessageHub.senders.clear(); MessageHub.receivers.clear() }
        // Granted before setup, so the activity finds the permission already held when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Drops the permission screens that onStart asks for, so the next one is the consent screen.
        generateSequence { shadowOf(main).nextStartedActivityForResult }.count()
        // Playback at 44.1 kHz mono 16-bit: a read of n bytes takes n / 88.2 ms.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(b: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Sleeps size / 88 whole milliseconds, close to real time: a 4096-byte read waits
                // 46 ms.
                Thread.sleep(size / 88L)
                // Every sample byte is 5, which the audio tests look for after the 12-byte header.
                b.fill(5, offset, offset + size)
                return size
            }
        })
    }

    @After
    fun close() {
        // The recorder and encoder are process-wide, so they are stopped here or the next test
        // would find them still running.
        AudioRecorderHolder.recorder.stop()
        VideoEncoder.release(true)
        // Cleared by hand, so the next test's isRecording check starts from false.
        VideoEncoder.isRecording = false
        service?.destroy()
        // Static, so it is set back here; the endpoint?.close() call does nothing when no endpoint
        // was made.
        NsdDiscovery.statusCallback = null
        NsdDiscovery.endpoint?.close()
        MainActivity.closeAccessoryStreams()
        hu?.close()
        activity.destroy()
        // AppState is process-wide, so its fields go back to these values before the next test.
        AppState.connectionMode = -1
        AppState.audioActive = false
    }

    @Test
    fun consentStartsMirrorServiceAndScreenCapture() {
        // Overlay drawing is allowed, so the service can attach flashView; the assertion below
        // checks that it has a parent.
        ShadowSettings.setCanDrawOverlays(true)
        val mirror = startMirroring(usbConnect())
        val note = shadowOf(mirror).lastForegroundNotification
        assertEquals(app.getString(R.string.splash_name_en), note.channelId)
        assertEquals(app.getString(R.string.recording_screen_tip2), note.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.drawable.ic_notifi_service, note.smallIcon.resId)
        assertTrue(mirror.flashView.parent != null && mirror.flashToggle > 0 && mirror.mirrorWakeLock.isHeld && mirror.mirrorWifiLock.isHeld)
        assertTrue(VideoEncoder.isRecording)
        assertNotNull(VideoEncoder.encoder)
        assertNotNull(VideoEncoder.virtualDisplay)
        // Two displays: the default one plus the virtual display the encoder made.
        // resetReleasesEncoderAndStopsService checks that the count falls back to 1.
        assertEquals(2, app.getSystemService(DisplayManager::class.java).displays.size)
    }

    @Test
    fun encodedFrameLeavesAs2305WithSizesAndRotation() {
        // Rotation 1 shows up as the 90 at the end of the packet prefix.
        Screen.rotation = 1
        val hu = usbConnect()
        startMirroring(hu)
        // Queued straight into the encoder's input buffer; the assertion expects these same bytes
        // to end the 2305 body.
        val frame = byteArrayOf(0, 0, 0, 1, 0x65, 7, 8, 9)
        val codec = VideoEncoder.encoder!!
        val input = codec.dequeueInputBuffer(100_000)
        codec.getInputBuffer(input)!!.put(frame)
        codec.queueInputBuffer(input, 0, frame.size, 0, 0)
        // Five ints, 20 bytes: the 1280 × 720 from initInfo, the phone screen's width and height,
        // then 90 for rotation 1.
        val prefix = ints(1280, 720, Screen.width, Screen.height, 90)
        // Two 2305 packets are read, and the second must equal the first, so the same frame goes
        // out twice.
        val (sent, resent) = packets(hu, 2305, 2)
        assertArrayEquals(prefix + frame, sent)
        assertArrayEquals(sent, resent)
    }

    @Test
    fun capturedAudioLeavesAs2324WithFormat() {
        val hu = wifiLink()
        startMirroring(hu)
        val pcm = packets(hu, 2324, 1)[0]
        // A header of three ints: 44100 Hz, 1 channel, 16 bits.
        assertArrayEquals(ints(44100, 1, 16), pcm.copyOf(12))
        assertTrue(pcm.size > 12 && pcm.drop(12).all { it == 5.toByte() })
    }

    @Test
    fun shortAudioReadSendsOnlyItsSamplesAndAFailedReadEndsCapture() {
        // Zero until the first read, then half of that read's size. Once it is set, every later
        // read fails.
        var half = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(b: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                if (half > 0) return AudioRecord.ERROR_INVALID_OPERATION
                half = size / 2
                b.fill(5, offset, offset + half)
                return half
            }
        })
        val hu = wifiLink()
        startMirroring(hu)
        val pcm = packets(hu, 2324, 1)[0]
        // The body is the header plus only the half-read bytes: a 4096-byte request returns 2048
        // bytes, so the body is 2060 bytes.
        assertEquals(12 + half, pcm.size)
        assertTrue(pcm.drop(12).all { it == 5.toByte() })
        // single() fails unless exactly one recording thread exists; after the failed read, that
        // thread must end within 2 s.
        val worker = AudioRecorderHolder.recorder.workers.single()
        worker.join(2000)
        assertFalse(worker.isAlive)
    }

    @Test
    fun bluetoothSwitchesBetweenPhoneCaptureAndBluetoothAudio() {
        val audio = app.getSystemService(AudioManager::class.java)
        val volume = { audio.getStreamVolume(AudioManager.STREAM_MUSIC) }
        // Music is set to 6 before mirroring, so the restored volume can be told apart from the
        // minimum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        val hu = usbConnect()
        startMirroring(hu)
        val muted = audio.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        assertEquals(muted, volume())
        // Connected puts music back at 6; disconnected drops it to the minimum again.
        for (state in listOf(BluetoothAdapter.STATE_CONNECTED, BluetoothAdapter.STATE_DISCONNECTED)) {
            main.sendBroadcast(Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state))
            // Delivers the broadcast to its receiver on the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(if (state == BluetoothAdapter.STATE_CONNECTED) 6 else muted, volume())
        }
        // Three 2329 packets in order: 0 before the broadcasts, then 1 for connected and 0 for
        // disconnected.
        val fit = packets(hu, 2329, 3).map { MirrorBtVerProto.bt_audio_ver.parseFrom(it).isFitBtAudio }
        assertEquals(listOf(0, 1, 0), fit)
    }

    @Test
    fun screenOffSendsTheLockState() {
        val hu = usbConnect()
        main.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Advances 600 ms of main-looper time, within which the lock state must have gone out over
        // the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, ScreenStateProto.ScreenState.parseFrom(packets(hu, 2309, 1)[0]).lockScreenState)
    }

    @Test
    fun rotationMessageTurnsTheScreen() {
        // Created but not started, and with no link: the rotation message is handled on its own.
        service = Robolectric.buildService(MirrorService::class.java).create()
        Screen.rotation = 0
        receive(2321, RotationState.newBuilder().setRotateDirection(1).build())
        assertEquals(1, Screen.rotation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, service!!.get().rotateLayoutParams.screenOrientation)
        assertEquals(0, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION))
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.USER_ROTATION))
    }

    @Test
    fun launcherRequestForMissingAppToasts() {
        // No package is installed under Robolectric for the launcher the message asks for, so the
        // app shows app_no_install.
        receive(2322, MirrorLauncherMsg.newBuilder().setLauncherApk(1).build())
        assertEquals(app.getString(R.string.app_no_install), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetReleasesEncoderAndStopsService() {
        startMirroring(wifiLink())
        // Drops stop requests from activities that earlier test classes left running.
        generateSequence { shadowOf(app).nextStoppedService }.count()
        // After this call, the encoder, display and projection are null, the extra display is
        // gone, and a stop for MirrorService is the next stop request queued.
        main.resetAllState()
        assertNull(VideoEncoder.encoder)
        assertNull(VideoEncoder.virtualDisplay)
        assertNull(VideoEncoder.mediaProjection)
        assertEquals(1, app.getSystemService(DisplayManager::class.java).displays.size)
        assertEquals(MirrorService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    /** The user's USB pop Connect, with a "Zlink" accessory whose use was granted. */
    private fun usbConnect(): HeadUnit {
        val usb = shadowOf(app.getSystemService(UsbManager::class.java))
        val accessory = UsbAccessory("Zlink", "HU", null, "1", null, "1")
        usb.setAttachedUsbAccessory(accessory)
        // Use is granted beforehand, so Connect reaches openAccessory, where the shadow sets
        // headUnitEnd.
        usb.grantPermission(accessory)
        main.binding.connectTypeUsbCl.performClick()
        main.usbConnectPop!!.usbConnectConfirmBtn.performClick()
        // The other end of the accessory's socket; its reads time out after 5 s.
        val end = ShadowAccessoryUsbManager.headUnitEnd!!
        return HeadUnit(end.getInputStream(), end.getOutputStream()).also { hu = it }
    }

    /** The user's Wi-Fi pop Search, with the head unit on 127.0.0.1. */
    private fun wifiLink(): HeadUnit = wifiSearch(main).also { hu = it }

    /** Over the link the user opened, the head unit's init info asks for the screen; consent given, the service and encoder start. */
    private fun startMirroring(hu: HeadUnit): MirrorService {
        // The app's first packet on a new link must be 2311, which initInfo then answers.
        assertEquals(2311, hu.read().id)
        // These 1280 × 720 come back as the first two ints of each 2305 packet.
        hu.initInfo(1280, 720)
        // The consent request appears on the main looper some time after the init info, so the
        // loop sleeps 10 ms and idles the looper, for up to 5 s.
        val end = System.currentTimeMillis() + 5000
        var capture = shadowOf(main).nextStartedActivityForResult
        while (capture == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            capture = shadowOf(main).nextStartedActivityForResult
        }
        // If 5 s passed with no request, capture is still null here and the test fails with an
        // exception.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, consent())
        // The consent result makes the activity start MirrorService, which Robolectric only
        // records; the service is then built from that same intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(MirrorService::class.java.name, started.component!!.className)
        service = Robolectric.buildService(MirrorService::class.java, started).create().startCommand(0, 1)
        // Runs 1.3 s of main-looper time, so work the service posts with a delay while starting
        // has run before callers check it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        return service!!.get()
    }

    /** The consent screen's result: RESULT_OK with a projection token, a stand-in for the system's. */
    private fun consent(): Intent {
        val token = Binder()
        // A dynamic proxy serves every IMediaProjection call in process. Boolean methods give
        // true, int methods give 0, asBinder gives token, and every other call, void ones
        // included, gives null.
        val projection = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader,
            arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            when (method.returnType) {
                java.lang.Boolean.TYPE -> true
                Integer.TYPE -> 0
                else -> if (method.name == "asBinder") token else null
            }
        } as IMediaProjection
        // With the interface attached, queryLocalInterface on token returns the proxy, so
        // IMediaProjection.Stub.asInterface hands it back without a transaction.
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR)
        return Intent().putExtras(Bundle().apply {
            // EXTRA_MEDIA_PROJECTION is the extra that MediaProjectionManager.getMediaProjection
            // reads the token from.
            putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token) })
    }

    /** A packet from the head unit, as the link's read thread hands it to the hub. */
    private fun receive(id: Int, msg: GeneratedMessageLite<*, *>) {
        // Wrapping and then parsing gives the packet object the link would produce; !! fails if
        // the parse rejects it.
        MessageHub.enqueueIn(PacketCodec.parse(PacketCodec.wrap(id, msg))!!)
        // receiverHandler is private, so it is read by reflection; get(null) works because the
        // field is static.
        val hub = MessageHub::class.java.getDeclaredField("receiverHandler").apply { isAccessible = true }
        // Runs the hub's handler looper first and then the main looper, so work passed on to the
        // main thread has also run before the asserts.
        shadowOf((hub.get(null) as Handler).looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The bodies of the first [count] packets with [id] that reach the head unit (each read waits at most 5 s). */
    private fun packets(hu: HeadUnit, id: Int, count: Int): List<ByteArray> =
        generateSequence { hu.read() }.filter { it.id == id }.take(count).map { it.body }.toList()

    /**
     * Joins each int's bytes from intToBytes in order: three ints make the 12-byte audio header,
     * and five make the 20-byte frame prefix.
     */
    private fun ints(vararg values: Int) = values.map(::intToBytes).reduce(ByteArray::plus)
}
