/*
 * Extends the socket endpoint with a decoder that turns each complete frame into a packet and
 * hands it to the message hub rather than passing it along the pipeline.
 */
package app.connection

import app.dispatch.MessageHub
import app.dispatch.PacketCodec
import app.logging.AppLog
import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.ByteToMessageDecoder

abstract class FrameEndpoint(
    host: String,
    port: Int
) : SocketEndpoint(host, port) {
    class FrameDecoder : ByteToMessageDecoder() {
        override fun decode(ctx: ChannelHandlerContext, input: ByteBuf, out: MutableList<Any>) {
            // The length-field decoder ahead of this one delivers exactly one whole frame, so
            // reading every readable byte copies that frame.
            val data = ByteArray(input.readableBytes()).also(input::readBytes)
            val packet = PacketCodec.parse(data)
            // Frames the codec cannot parse are dropped, and nothing is ever added to out, so
            // later inbound handlers never receive frame data.
            if (packet != null) {
                MessageHub.enqueueIn(packet)
            }
        }

        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            super.exceptionCaught(ctx, cause)
            AppLog.error(cause)
        }

    }

}
