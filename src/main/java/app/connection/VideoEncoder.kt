/*
 * Encodes a screen capture into H.264 with MediaCodec and sends each encoded frame out as a type
 * 2305 message through MessageHub. isResolutionSupported builds and configures a codec from
 * videoConfig's rates and keeps it in encoder along with its input surface. EncoderThread then
 * calls drainOutput in a loop until running is false. release clears running, which ends that
 * loop, and frees the display, codec and surface. Every frame passes through FrameQueue.videoData:
 * it is offered and then taken straight back for sending.
 */
package app.connection

import app.logging.AppLog

import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.view.Surface
import app.buffer.FrameQueue
import app.dispatch.MessageHub
import app.dispatch.MessageWrapper

object VideoEncoder {

    var isRecording: Boolean = false
    /**
     * Volatile so that when release sets this false on another thread, the EncoderThread loop sees
     * the change and stops.
     */
    @Volatile
    var running: Boolean = false
    var virtualDisplay: VirtualDisplay? = null
    var encoder: MediaCodec? = null
    var inputSurface: Surface? = null
    var mediaProjection: MediaProjection? = null

    /**
     * Holds a copy of the newest frame for the single resend in drainOutput, timed from
     * lastFrameTime; release resets both.
     */
    var lastFrame: ByteArray? = null
    var lastFrameTime: Long = 0

    /**
     * Sets running itself, so the loop starts even after an earlier release. A failing drainOutput
     * call is logged with a fixed message and the loop keeps going.
     */
    class EncoderThread() : Thread() {
        override fun run() {
            super.run()
            running = true

            while (running) {
                try {
                    drainOutput()
                } catch (e: Throwable) {
                    AppLog.logError(
                        "IllegalStateException – if not in the Executing state, or codec is configured in asynchronous mode.",
                    )
                }
            }
        }
    }

    /**
     * Each resource is freed in its own try, so one failure does not skip the rest. Passing false
     * keeps mediaProjection so a new encoder can reuse it.
     */
    fun release(clearProjection: Boolean) {
        lastFrameTime = 0L
        lastFrame = null
        running = false
        try {
            virtualDisplay?.release()
            virtualDisplay = null
        } catch (e: Throwable) {
            AppLog.logError(e)
        }
        try {
            encoder?.signalEndOfInputStream()
            encoder?.stop()
            encoder?.release()
            encoder = null
        } catch (e: Throwable) {
            AppLog.logError(e)
        }

        try {
            inputSurface?.release()
            inputSurface = null
        } catch (e: Throwable) {
            AppLog.logError(e)
        }
        if (clearProjection) {
            try {
                mediaProjection?.stop()
                mediaProjection = null
            } catch (e: Throwable) {
                AppLog.logError(e)
            }

        }
    }

    /**
     * Lateinit, so isResolutionSupported throws if this has not been assigned first.
     */
    lateinit var videoConfig: ProjectionData
    /**
     * Returns true only when the codec is created and configured and its input surface is made.
     * The codec is left configured but not started. On failure the partial codec is freed and
     * release(false) clears the shared fields.
     */
    fun isResolutionSupported(width: Int, height: Int): Boolean {
        val format = MediaFormat.createVideoFormat(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            width,
            height
        )
        // Surface color format lets the codec take frames from createInputSurface instead of from
        // filled input buffers.
        format.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )

        format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.bitRate)
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.frameRate)
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, videoConfig.frameRate)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.iFrameInterval)

        var codec: MediaCodec? = null
        try {
            val name = MediaCodecList(MediaCodecList.ALL_CODECS).findEncoderForFormat(format)
            codec = MediaCodec.createByCodecName(name ?: "OMX.google.h264.encoder")
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            inputSurface = codec.createInputSurface()
            encoder = codec
            return true
        } catch (e: Exception) {
            AppLog.logError(e)
            codec?.release()
        }
        release(false)
        return false
    }

    /**
     * Keys 1 to 3 select 960x640, 1280x720 or 1920x1080.
     */
    val videoConfigs  = mapOf(
        1 to ProjectionData(960, 640,  1200000),
        2 to ProjectionData(1280, 720, 2500000),
        3 to ProjectionData(1920, 1080, 4500000)
    )

    @Throws(InterruptedException::class)
    fun drainOutput() {

        val bufferInfo = MediaCodec.BufferInfo()
        // The timeout is in microseconds, so the call waits up to 5 ms. A null result means there
        // is no encoder.
        val index = encoder?.dequeueOutputBuffer(bufferInfo, 5000)
        if (index == null) {
            // 编码器null，结束
            return
        }

        // Negative status codes carry no buffer, so nothing is copied or released for them.
        if (index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && index >= 0) {
            val outputBuffer = encoder?.getOutputBuffer(index)
            if (outputBuffer != null) {
                // Limits the read to the valid bytes; for example, offset 0 and size 1500 give a
                // 1500-byte array.
                outputBuffer.position(bufferInfo.offset)
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                val dst = ByteArray(bufferInfo.size)
                outputBuffer[dst]
                FrameQueue.videoData.offer(dst)
                lastFrame = dst.copyOf(dst.size)
                lastFrameTime = System.currentTimeMillis()
                // take returns the head of the queue, which is dst only if the queue was empty
                // before the offer.
                MessageHub.enqueueOut(MessageWrapper(2305 ,  FrameQueue.videoData.take()))
                encoder?.releaseOutputBuffer(index, false)
            }
        }
        // 超过100ms没有新帧时重发最后一帧
        lastFrame?.apply {

            // Because lastFrame is then cleared, each encoded frame is resent at most once. For
            // example, a frame at 1000 ms and a drain at 1101 ms give one resend.
            if (System.currentTimeMillis() - lastFrameTime > 100) {
                FrameQueue.videoData.offer(this)
                MessageHub.enqueueOut(MessageWrapper(2305 ,   FrameQueue.videoData.take()))
                lastFrame = null
            }
        }

    }



}
