/*
 * A Timber tree that prints every message under the tag "zj" in place of the given tag. Messages
 * shorter than 4000 characters go out in one call; longer ones are printed line by line, each line
 * further cut into pieces of at most 4000 characters.
 */
package app.core

import android.annotation.SuppressLint
import android.util.Log
import kotlin.math.min
import timber.log.Timber

class ChunkedLog : Timber.Tree() {

    private val maxChunkLength = 4000

    @SuppressLint("LogNotTimber")
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { // 分段输出，避免 Logcat 单条截断
        // Log.ASSERT is sent through Log.wtf.
        if (message.length < maxChunkLength) {
            if (priority == Log.ASSERT) {
                Log.wtf("zj", message)
            } else {
                Log.println(priority, "zj", message)
            }
            return
        }
        // 分段输出，避免 Logcat 单条截断
        var chunkStart = 0
        val messageLength = message.length
        while (chunkStart < messageLength) {
            val indexOfNewLine = message.indexOf('\n', chunkStart).let {
                if (it == -1) messageLength else it
            }
            do {
                // For example, a 9000-character line prints as 4000, 4000 and 1000 characters
                // before the inner loop ends.
                val chunkEnd = min(indexOfNewLine, chunkStart + maxChunkLength)
                val logChunk = message.substring(chunkStart, chunkEnd)
                if (priority == Log.ASSERT) {
                    Log.wtf("zj", logChunk)
                } else {
                    Log.println(priority, "zj", logChunk)
                }
                chunkStart = chunkEnd
            } while (chunkEnd < indexOfNewLine)

            // Steps past the newline, so the newline characters themselves are never printed.
            chunkStart++
        }
    }


}
