@file:JvmName("Bytes")
package app.util

/** Four bytes, big-endian. */
fun intToBytes(value: Int) = byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())

/** The big-endian int in the first four bytes. */
fun bytesToInt(bytes: ByteArray) = (bytes[0].toInt() and 0xFF shl 24) or (bytes[1].toInt() and 0xFF shl 16) or
    (bytes[2].toInt() and 0xFF shl 8) or (bytes[3].toInt() and 0xFF)
