package app.buffer

import java.util.concurrent.ArrayBlockingQueue

object FrameQueue {
    val queue = ArrayBlockingQueue<ByteArray>(100)
}
