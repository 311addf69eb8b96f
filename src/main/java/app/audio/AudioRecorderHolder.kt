package app.audio

/**
 * One shared recorder, exposed as a static field for Java callers.
 */
object AudioRecorderHolder {
    @JvmField
    val recorder = AudioCaptureRecorder()
}
