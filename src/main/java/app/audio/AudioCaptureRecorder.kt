/*
 * Captures other apps' media and game playback audio through a MediaProjection and forwards it as
 * raw PCM chunks to MessageHub. start and stop are synchronized on the instance, so they never
 * overlap; start first calls stop to tear down any earlier worker and recorder. Each start
 * launches one worker thread that builds the recorder and reads in a loop. The loop runs while the
 * volatile isRecording flag stays true, and the recorder is released when it ends.
 */
package app.audio

import app.logging.AppLog
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import app.dispatch.MessageHub
import app.dispatch.MessageWrapper
import kotlin.concurrent.thread

class AudioCaptureRecorder {
    val workerName = "AudioRecorderWorker".plus("AudioRecorderWorker")
    /**
     * Threads launched by start. Only start and stop touch this set, both under the instance lock.
     */
    val workers = mutableSetOf<Thread>()

    /**
     * Written by start and stop on the caller's thread and polled by the worker loop; volatile
     * makes a stop visible at the worker's next loop check.
     */
    @Volatile
    private var isRecording = false
    private lateinit var audioRecord: AudioRecord
    /**
     * Set before stop in start, and stop never clears it, so the worker thread reads the new
     * projection.
     */
    private var mediaProjection: MediaProjection? = null

    @Synchronized
    fun stop() {
        isRecording = false
        if (::audioRecord.isInitialized) {
            audioRecord.release()
        }
        workers.forEach {
            it.interrupt()
        }
        workers.clear()
    }

    @Synchronized
    fun start(projection: MediaProjection) {
        mediaProjection = projection
        // Shuts down any previous worker and recorder before a new one is built.
        stop()
        if (isRecording) {
            return
        }

        isRecording = true
        val worker = thread(name = workerName, priority = Thread.MAX_PRIORITY) {
            // This sets the priority of the worker thread itself, since no thread id is passed.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)
            AppLog.log("run record loop")
            // At 44100 Hz, mono and 16-bit, the stream is 44100 × 2 = 88200 bytes per second.
            val sampleRate = 44100
            val channels = AudioFormat.CHANNEL_IN_MONO
            val format = AudioFormat.ENCODING_PCM_16BIT
            val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channels, format)
            val audioCaptureBuilder = AudioRecord.Builder()
            audioCaptureBuilder.apply {
                setAudioFormat(
                    AudioFormat.Builder().run {
                        setSampleRate(sampleRate)
                        setChannelMask(channels)
                        setEncoding(format)
                        build()
                    }
                )
                setBufferSizeInBytes(bufferSize)
            }
            // Without a projection no recorder is created here
            val currentProjection = mediaProjection
            if (currentProjection != null) {
                val audioCapture =
                    AudioPlaybackCaptureConfiguration.Builder(currentProjection).addMatchingUsage(
                        AudioAttributes.USAGE_MEDIA
                    ).addMatchingUsage(AudioAttributes.USAGE_GAME).build()
                audioCaptureBuilder.setAudioPlaybackCaptureConfig(audioCapture)
                val audioRecord = audioCaptureBuilder.build()
                AppLog.i("init recorder state ${audioRecord.state}")
                if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.startRecording()
                } else {
                    audioRecord.release()
                }

                // Stored whatever its state; the check below decides whether reading starts.
                this.audioRecord = audioRecord
                AppLog.i("recorder initialized")
            }
            // Without a projection, or with a recorder that did not initialise, nothing is read.
            if (!::audioRecord.isInitialized || audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                return@thread
            }
            try {
                while (isRecording) {
                    // A fresh buffer for each read, so an enqueued chunk is never overwritten by
                    // the next read.
                    val audioData = ByteArray(bufferSize)
                    val readLen = audioRecord.read(audioData, 0, bufferSize)
                    // A negative result is an error code: the recorder is stopped or gone.
                    if (readLen < 0) break
                    // copyOf trims to the bytes actually read: if 1764 of a larger buffer are
                    // filled, the message carries 1764 bytes under id 2324.
                    MessageHub.enqueueOut(MessageWrapper(2324, audioData.copyOf(readLen)))
                }
            } catch (e: Exception) {
                AppLog.e(e)
            } finally {
                audioRecord.release()
            }

            AppLog.log("------ $workerName record loop quit -------")
            AppLog.log("record loop started")
        }
        workers.add(worker)
    }
}
