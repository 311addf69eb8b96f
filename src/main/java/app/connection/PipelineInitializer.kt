/*
 * Builds each new channel's pipeline: inbound bytes are cut into frames, decoded into packets,
 * then reach the owner's connection handler, while outbound writes pass through the write handler.
 */
package app.connection

import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.LengthFieldBasedFrameDecoder

class PipelineInitializer(private val owner: SocketEndpoint) : ChannelInitializer<Channel>() {
    override fun initChannel(channel: Channel) {
        channel as SocketChannel
        val pipeline = channel.pipeline()

        // Frames carry a 4-byte length field at offset 12
        val decoder = FrameEndpoint.FrameDecoder()
        // Adjustment and strip are both 0, so each frame is the 16-byte header plus the length
        // value and keeps its header; a value of 100 yields one 116-byte frame.
        pipeline.addLast(
            LengthFieldBasedFrameDecoder(Int.MAX_VALUE, 12, 4, 0, 0),
            decoder
        )

        pipeline.addLast(
            owner.ConnectionHandler(),
            SocketEndpoint.WriteHandler()
        )
    }
}
