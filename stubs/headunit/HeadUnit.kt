/*
 * Every send, write or read first goes through link, which on the TCP path accepts a single
 * connection on first use and keeps its streams for later calls. Send wraps a protobuf body in a
 * frame that carries the current version. Read checks the magic value and returns the id, version
 * and body, which Frame.decode then parses.
 */
package headunit

import com.cyvivik.android.zlink.rainbow.proto.HeartbeatProto.HeartbeatMsg
import com.cyvivik.android.zlink.rainbow.proto.InitInfoProto.InitInfoMsg
import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto.bt_audio_ver
import com.cyvivik.android.zlink.rainbow.proto.MirrorLauncherProto.MirrorLauncherMsg
import com.cyvivik.android.zlink.rainbow.proto.MirrorStateProto.MirrorState
import com.cyvivik.android.zlink.rainbow.proto.RotationStateProto.RotationState
import com.cyvivik.android.zlink.rainbow.proto.ScreenStateProto.ScreenState
import com.cyvivik.android.zlink.rainbow.proto.TouchEventProto.TouchEvent
import com.cyvivik.android.zlink.rainbow.proto.VideoDisplayProto.VideoDisplayMsg
import com.google.protobuf.MessageLite
import java.io.Closeable
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer

/**
 * Stand-in for the car head unit, a device: it speaks the phone link's framed protocol from the
 * head unit's side. A frame is a 16-byte header (FF FF FF 10, version, message id, body length,
 * big-endian int32s) and a protobuf-lite body from the same .proto files as the app. Over TCP it
 * listens on 127.0.0.1 (port 0 takes a free one, see [port]) and talks to the first phone that
 * connects; over USB it works on the other end of the accessory's streams. It sends what its
 * caller asks and decodes what the phone sends; it answers nothing by itself.
 */
class HeadUnit private constructor(private val server: ServerSocket?, private var input: DataInputStream?, private var output: OutputStream?) : Closeable {
    /** Over TCP: listens on 127.0.0.1:[port]. */
    constructor(port: Int) : this(ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")), null, null)

    /** Over USB: the other end of the accessory's streams. */
    constructor(input: InputStream, output: OutputStream) : this(null, DataInputStream(input), output)

    private var socket: Socket? = null
    val port: Int get() = server!!.localPort
    /** The protocol version written in each header. */
    var version = 1

    /** A frame from the phone. */
    class Frame(val id: Int, val version: Int, val body: ByteArray) {
        /** The body as message [id] carries it: a protobuf message, or raw bytes (2305 video, 2311, 2320, 2324 audio). */
        fun decode(): Any = when (id) {
            2308 -> MirrorState.parseFrom(body)
            2309 -> ScreenState.parseFrom(body)
            2329 -> bt_audio_ver.parseFrom(body)
            else -> body
        }
    }

    fun initInfo(width: Int, height: Int) = send(2312, InitInfoMsg.newBuilder().setHuWidth(width).setHuHeight(height).build())
    fun heartbeat() = send(2313, HeartbeatMsg.newBuilder().setMessageId(2313).build())
    fun rotation(direction: Int) = send(2321, RotationState.newBuilder().setRotateDirection(direction).build())
    fun launcherRequest(apk: Int) = send(2322, MirrorLauncherMsg.newBuilder().setLauncherApk(apk).build())
    fun videoDisplay(setting: Int) = send(2323, VideoDisplayMsg.newBuilder().setVideoDisplay(setting).build())
    fun btAudioVersion(fit: Int) = send(2332, bt_audio_ver.newBuilder().setIsFitBtAudio(fit).build())
    fun touch(x: Int, y: Int, down: Boolean) = send(2307, TouchEvent.newBuilder().setX(x).setY(y).setIsDown(down).build())

    fun send(id: Int, msg: MessageLite) = write(frame(id, msg.toByteArray(), version))

    /** Writes bytes as they are, e.g. a frame with a bad header. */
    fun write(bytes: ByteArray) {
        link()
        output!!.write(bytes)
        output!!.flush()
    }

    /** Reads one whole frame: the header, then exactly its body length. */
    fun read(): Frame {
        val input = link()
        val header = ByteArray(16).also(input::readFully)
        val fields = ByteBuffer.wrap(header)
        check(fields.int == MAGIC) { "bad header" }
        val version = fields.int
        val id = fields.int
        return Frame(id, version, ByteArray(fields.int).also(input::readFully))
    }

    /** Over TCP, waits for the phone to connect (at most [TIMEOUT_MS]) the first time the link is used. */
    private fun link(): DataInputStream {
        if (input == null) {
            server!!.soTimeout = TIMEOUT_MS
            val s = server.accept().also { it.soTimeout = TIMEOUT_MS }
            socket = s
            input = DataInputStream(s.getInputStream())
            output = s.getOutputStream()
        }
        return input!!
    }

    override fun close() {
        socket?.close()
        server?.close()
        input?.close()
        output?.close()
    }

    companion object {
        const val MAGIC = 0xFFFFFF10.toInt()
        const val TIMEOUT_MS = 5000

        fun frame(id: Int, body: ByteArray, version: Int = 1): ByteArray =
            ByteBuffer.allocate(16 + body.size).putInt(MAGIC).putInt(version).putInt(id).putInt(body.size).put(body).array()
    }
}
