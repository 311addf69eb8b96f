package app.dispatch

import app.logging.AppLog

import state.AppState
import app.util.bytesToInt
import app.util.intToBytes
import com.google.protobuf.GeneratedMessageLite
import com.google.protobuf.Parser
import com.cyvivik.android.zlink.rainbow.proto.HeartbeatProto
import com.cyvivik.android.zlink.rainbow.proto.InitInfoProto
import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto
import com.cyvivik.android.zlink.rainbow.proto.MirrorLauncherProto
import com.cyvivik.android.zlink.rainbow.proto.RotationStateProto
import com.cyvivik.android.zlink.rainbow.proto.TouchEventProto
import com.cyvivik.android.zlink.rainbow.proto.VideoDisplayProto

import java.util.HashMap

object PacketCodec {
    /**
     * Filled once at init and only read afterwards; an id missing here makes parse return null.
     */
    private val parsers = HashMap<Int, Parser<*>>().apply {
        put(0x903, TouchEventProto.TouchEvent.parser())
        put(0x908, InitInfoProto.InitInfoMsg.parser())
        put(0x909, HeartbeatProto.HeartbeatMsg.parser())
        put(0x911, RotationStateProto.RotationState.parser())
        put(0x912, MirrorLauncherProto.MirrorLauncherMsg.parser())
        put(0x91C, MirrorBtVerProto.bt_audio_ver.parser())
        put(0x913, VideoDisplayProto.VideoDisplayMsg.parser())
    }

    fun parse(data: ByteArray): MessageWrapper? {
        // The size check runs first so isValidHeader never indexes past a short array.
        if (data.size < 16 || !isValidHeader(data)) {
            AppLog.d("invalid data packet")
            return null
        }
        // Header layout: bytes 0-3 magic, 4-7 version, 8-11 message id, 12-15 content length.
        val msgId = bytesToInt(byteArrayOf(data[8], data[9], data[10], data[11]))
        AppLog.info("message in ${Integer.toHexString(msgId)}")
        val version = bytesToInt(byteArrayOf(data[4], data[5], data[6], data[7]))
        if (msgId == 0x908) {
            AppLog.info("message in version= $version")
            // Only the 0x908 message updates the shared version.
            AppState.version = version
        }
        // The length field is not read; the body is everything after the header, e.g. a 20-byte
        // packet gives 4 bytes from offset 16.
        val toBeParsed = data.size - 16
        val parser = parsers[msgId]
        if (parser != null) {
            // Protobuf parsers throw on malformed bytes, and the exception reaches the caller.
            val content = parser.parseFrom(data, 16, toBeParsed)
            return MessageWrapper(msgId, content)
        }
        else {
            AppLog.d("no parser found for ${Integer.toHexString(msgId)}")
        }
        return null
    }

    // header magic: FF FF FF 10
    fun isValidHeader(data: ByteArray) = data[0] == (-1).toByte() && data[1] == (-1).toByte() && data[2] == (-1).toByte() && data[3] == 0x10.toByte()

    /**
     * encode the inner message with header and protocol version
     * @param msgId the id of the inner message
     * @param msgContent the inner message, the byte stream shall not have any gap (the first byte should be at position 0)
     */
    @JvmStatic
    @JvmName("packBytes")
    fun wrap(msgId: Int, msgContent: ByteArray): ByteArray {
        val contentLength = msgContent.size
        val packetLength = contentLength + 16
        // The version field is always written as 1; e.g. 5 content bytes give a 21-byte packet
        // with length field 5.
        val packet = ByteArray(packetLength)
        // magic, protocol version, message id, content length
        val header = byteArrayOf(
            -1, -1, -1, 0x10,
            *intToBytes(1),
            *intToBytes(msgId),
            *intToBytes(contentLength)
        )
        header.copyInto(packet)
        // header.size is 16 when intToBytes yields four bytes, matching the +16 sizing above.
        msgContent.copyInto(packet, header.size)
        return packet
    }

    /**
     * encode the inner message with header and protocol version
     * @param msgId the id of the inner message
     * @param msg the inner message, the byte stream shall not have any gap (the first byte should be at position 0)
     */
    @JvmStatic
    @JvmName("packMessage")
    fun wrap(msgId: Int, msg: GeneratedMessageLite<*, *>) = wrap(msgId, msg.toByteArray())

}
