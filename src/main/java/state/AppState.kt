/*
 * Mutable process-wide flags that Java reads as static fields, with no locking around reads or
 * writes.
 */
package state

/**
 * App-wide values that are written in one place and read in another.
 */
object AppState {
    /** Mirroring audio and video are running. */
    @JvmField var audioActive = false
    /** Link in use: 0 USB accessory, 1 Wi-Fi, -1 none. */
    @JvmField var connectionMode = -1
    @JvmField var mode = 0
    @JvmField var autoRequestUsbPermission = true
    /** Protocol version from the head unit's init info header. */
    @JvmField var version = 0
    /**
     * Tests expect it true after an activity starts and false after it stops.
     */
    @JvmField var isForeground = false
}
