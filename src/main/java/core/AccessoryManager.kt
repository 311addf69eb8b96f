/*
 * Holds the USB accessory link as a singleton. ReadThread reads packets from port's descriptor: a
 * 16-byte header checked by PacketCodec, a content length in header bytes 12 to 15, then that many
 * content bytes. Header and content are joined, parsed, and queued inbound on MessageHub. On any
 * read failure the thread clears connected, readThread, port and outputStream, so port must be set
 * before the thread starts.
 */
package core

import android.content.Context
import android.hardware.usb.UsbManager
import android.os.ParcelFileDescriptor
import app.dispatch.MessageHub
import app.dispatch.PacketCodec
import app.logging.AppLog
import app.util.bytesToInt
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.FileOutputStream

object AccessoryManager {
    /**
     * Reading appContext or mUsbManager before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context
    lateinit var mUsbManager: UsbManager
    /**
     * If this or its fileDescriptor is null when run starts, the thread logs and returns without
     * reading.
     */
    var port: ParcelFileDescriptor? = null
    var outputStream: FileOutputStream? = null
    var readThread: ReadThread? = null
    var connected: Boolean = false
    class ReadThread() : Thread() {
        /**
         * Volatile, so another thread setting it to false is seen by the loop, which stops once
         * its current blocking read returns.
         */
        @Volatile
        var running: Boolean = false

        override fun run() {
            super.run()
            AppLog.d("Read data thread started")
            port?.fileDescriptor?.let {fd->
                DataInputStream(FileInputStream(fd).buffered(1024)).use { stream ->
                    running = true
                    try {
                        while (running) {
                            val headerBytes = ByteArray(16)
                            // read header
                            stream.readFully(headerBytes)
                            AppLog.d("data read len ${headerBytes.size}")
                            // toHexString receives sign-extended bytes, so 0x80 logs as ffffff80.
                            AppLog.d("data read "+ headerBytes.joinToString { Integer.toHexString(it.toInt()) })
                            // An invalid header discards those 16 bytes, and the next 16 are read
                            // as a new header.
                            if (!PacketCodec.isValidHeader(headerBytes)) {
                                continue
                            }
                            // content size is stored in header bytes 12..15
                            val contentSize = bytesToInt(byteArrayOf(headerBytes[12],headerBytes[13],headerBytes[14], headerBytes[15]))
                            // read content
                            val contentBytes = ByteArray(contentSize)
                            // readFully blocks until all contentSize bytes arrive and throws
                            // EOFException if the stream ends; a negative size has already thrown
                            // NegativeArraySizeException. Both cases land in the catch.
                            stream.readFully(contentBytes)
                            AppLog.d("content read size $contentSize")
                            AppLog.d("content read "+ contentBytes.joinToString { Integer.toHexString(it.toInt()) })
                            // merge byte arrays
                            val bMsg = ByteArray(contentSize + 16)
                            headerBytes.copyInto(bMsg)
                            contentBytes.copyInto(bMsg, 16)
                            // enqueue message
                            PacketCodec.parse(bMsg)?.let { MessageHub.instance.enqueueIn(it) }
                        }
                    } catch (e: Exception) {
                        // Any exception, including the end of the stream, tears the link down. The
                        // state is cleared, the current ReadThread is stopped and interrupted, and
                        // the port and output stream are closed and nulled, so a new connection
                        // starts from empty state.
                        AppLog.e(e)
                        stream.close()
                        AppLog.d("clearAccessory")
                        connected = false
                        readThread?.let {
                            it.running = false
                            it.interrupt()
                        }
                        port?.close()
                        outputStream?.flush()
                        outputStream?.close()
                        readThread = null
                        port = null
                        outputStream = null
                    }
                    // After the catch has nulled port this does nothing; it closes the port only
                    // when the loop ended because running was set to false.
                    port?.close()
                }
            }
        }
    }
}
