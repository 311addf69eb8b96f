/*
 * Holds up to 100 video frames as byte arrays in one shared, bounded, thread-safe blocking queue.
 */
package app.buffer

import java.util.concurrent.ArrayBlockingQueue

object FrameQueue {
    val videoData = ArrayBlockingQueue<ByteArray>(100)
}
