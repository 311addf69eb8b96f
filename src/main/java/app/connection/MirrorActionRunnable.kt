/*
 * Runs one of four actions on a MainActivity, chosen by actionId. Action 0 starts screen
 * mirroring: it picks a video size from VideoEncoder's presets and MMKV settings, starts the
 * encoder, and creates a virtual display that feeds the encoder's input surface. Action 1 sends
 * the activity's lock-screen state through MessageHub. Action 2 takes a multicast lock and starts
 * DNS-SD discovery through NsdDiscovery. Any other value checks a 3-second heartbeat timeout, then
 * either resets the activity or polls again.
 */
package app.connection

import app.logging.AppLog
import android.animation.ObjectAnimator
import android.content.Context
import android.hardware.display.DisplayManager
import android.net.nsd.NsdManager
import android.view.Display
import app.dispatch.MessageHub
import app.dispatch.MessageWrapper
import state.AppState
import com.tencent.mmkv.MMKV
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.proto.ScreenStateProto

/**
 * actionId selects the branch in run; hostActivity supplies the wake lock, projection, view
 * binding, handler and timing state the branches read.
 */
class MirrorActionRunnable(@JvmField val hostActivity: MainActivity, @JvmField val actionId: Int) :
    Runnable {

    override fun run() {
        when (actionId) {
            0 -> {
                val wakeLock = hostActivity.mProjectionWakeLock
                // The timed acquire happens only when the lock is not already held, so a repeated
                // start does not acquire it again.
                if (!wakeLock.isHeld) wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/)

                // This must be set before createVirtualDisplay below, which reads
                // VideoEncoder.mediaProjection.
                VideoEncoder.mediaProjection = hostActivity.mediaProjection
                val displayManager: DisplayManager =
                    hostActivity.applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                if (displayManager.getDisplay(Display.DEFAULT_DISPLAY) == null) {
                    throw RuntimeException("No display found.")
                }
                // toInt truncates the density factor, so 2.75 becomes 2.
                val density: Int = hostActivity.resources.displayMetrics.density.toInt()
                AppLog.d("startRecording AppPrefs.displayWidth:" + MMKV.defaultMMKV().getInt("DisplayWidth", 0) + " AppPrefs.displayHeight:" + MMKV.defaultMMKV().getInt("DisplayHeight", 0))
                val projectionMode: Int =
                    MMKV.defaultMMKV().getInt("ProjectionMode", 0)
                val projections: Map<Int, ProjectionData> = VideoEncoder.videoConfigs
                val projectionData: ProjectionData
                // Mode 0 picks the preset nearest the stored size. Any other mode is used as a key
                // into videoConfigs, and key 2 is used when that key has no entry.
                if (projectionMode == 0) {
                    val w: Int =
                        MMKV.defaultMMKV().getInt("DisplayWidth", 0)
                    val h: Int =
                        MMKV.defaultMMKV().getInt("DisplayHeight", 0)
                    // Pick the preset whose size is closest to the stored display size
                    var minDistance = Double.MAX_VALUE
                    // Key 2 is the starting choice and the fallback, so videoConfigs must contain
                    // it or the !! throws.
                    var bestSize: ProjectionData = projections.get(2)!!
                    for ((_, size) in projections) {
                        val deltaX = (size.width - w).toDouble()
                        val deltaY = (size.height - h).toDouble()
                        // This is the squared distance, which ranks presets the same way as the
                        // true distance. For example, deltas of 80 and 60 give 10000. The strict
                        // less-than keeps the earlier preset on a tie.
                        val distance = deltaY * deltaY + deltaX * deltaX
                        if (distance < minDistance) {
                            minDistance = distance
                            bestSize = size
                        }
                    }

                    projectionData = bestSize
                } else {
                    projectionData = projections.get(
                        MMKV.defaultMMKV()
                            .getInt("ProjectionMode", 0)
                    ) ?: projections.get(2)!!
                }

                VideoEncoder.videoConfig = projectionData

                AppLog.d("startRecording projectionData:" + VideoEncoder.videoConfig)
                // An unsupported size falls back to preset 2. If that is also unsupported, only a
                // warning is logged and preset 2 is used anyway.
                if (!VideoEncoder.isResolutionSupported(
                        VideoEncoder.videoConfig.width,
                        VideoEncoder.videoConfig.height
                    )
                ) {
                    VideoEncoder.videoConfig = projections.get(2)!!
                    if (!VideoEncoder.isResolutionSupported(
                            VideoEncoder.videoConfig.width,
                            VideoEncoder.videoConfig.height
                        )
                    ) {
                        AppLog.w("Warning mediaCodec do not support 720p")
                    }
                }
                // Storing the final size means the next mode-0 run finds this preset at distance
                // zero.
                MMKV.defaultMMKV()
                    .putInt("DisplayWidth", VideoEncoder.videoConfig.width)
                MMKV.defaultMMKV()
                    .putInt("DisplayHeight", VideoEncoder.videoConfig.height)
                AppLog.i("startRecording final projectionData:" + VideoEncoder.videoConfig)

                // The encoder is started before the virtual display begins drawing into
                // VideoEncoder.inputSurface. EncoderThread is started last.
                VideoEncoder.encoder?.start()

                VideoEncoder.isRecording = true
                VideoEncoder.virtualDisplay = VideoEncoder.mediaProjection?.createVirtualDisplay(
                    "Recording Display",
                    VideoEncoder.videoConfig.width,
                    VideoEncoder.videoConfig.height,
                    density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    VideoEncoder.inputSurface,
                    null,
                    null
                )
                VideoEncoder.EncoderThread().start()

                // Fades countText from 0.9 to full opacity over 5000 ms.
                val alphaAnimator = ObjectAnimator.ofFloat(
                    hostActivity.binding.countText,
                    "alpha",
                    0.9f,
                    1.0f
                )
                alphaAnimator.setDuration(5000)
                alphaAnimator.start()
            }

            1 -> {
                val stateCode = hostActivity.lockScreenState
                val stateBuilder = ScreenStateProto.ScreenState.newBuilder()
                // The builder gets id 2309, and the wrapper reads it back as its message id.
                stateBuilder.setId(2309)
                stateBuilder.setLockScreenState(stateCode)
                val state = stateBuilder.build()
                MessageHub.enqueueOut(MessageWrapper(state.getId(), state))
            }

            2 -> {
                hostActivity.searchRetries++
                AppState.connectionMode = 1
                // A lock still held from an earlier search is released before it is replaced.
                NsdDiscovery.multicastLock?.takeIf { it.isHeld }?.release()
                NsdDiscovery.multicastLock =
                    NsdDiscovery.wifiManager.createMulticastLock("NsdMulticastLock")
                // A newly created lock is not held, so this reference-counted acquire runs
                // whenever createMulticastLock returned a lock.
                if (NsdDiscovery.multicastLock != null && !NsdDiscovery.multicastLock!!.isHeld) {
                    NsdDiscovery.multicastLock!!.setReferenceCounted(true)
                    NsdDiscovery.multicastLock!!.acquire()
                }
                val discoveryListener = ServiceDiscoveryListener()
                NsdDiscovery.discoveryListener = discoveryListener
                // Services of type _zj_mirror._tcp are reported to the listener, which is kept in
                // NsdDiscovery.discoveryListener.
                NsdDiscovery.nsdManager.discoverServices(
                    "_zj_mirror._tcp",
                    NsdManager.PROTOCOL_DNS_SD,
                    discoveryListener
                )

            }

            else -> if (System.currentTimeMillis() - hostActivity.mirrorStartTime >= 3000L) {
                // Once 3000 ms have passed since mirrorStartTime, all activity state is reset.
                AppLog.log("heartbeat  timeout")
                hostActivity.resetAllState()
            } else {
                // Otherwise pendingRunnable is posted again after 1000 ms. Checks at about 1 s and
                // 2 s re-post, and the check at about 3 s resets. pendingRunnable must be non-null
                // here.
                hostActivity.delayHandler?.postDelayed(
                    hostActivity.pendingRunnable!!,
                    1000
                )
            }
        }
    }
}
