/*
 * Base for a Netty client connection that keeps one current channel and reports its lifecycle to
 * subclasses. The connection handler, added to each channel by the pipeline initializer, sets the
 * channel on registration and calls onConnected, calls onActive once the channel is active, clears
 * the channel and calls onReset on unregistration, and calls onError on exceptions. close shuts
 * the channel and then the event loop group.
 */
package app.connection

import app.logging.AppLog
import io.netty.channel.Channel
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelOutboundHandlerAdapter
import io.netty.channel.ChannelPromise
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.util.internal.logging.InternalLoggerFactory
import io.netty.util.internal.logging.JdkLoggerFactory

abstract class SocketEndpoint(
    @JvmField val host: String,
    @JvmField val port: Int
) {
    var eventGroup: NioEventLoopGroup? = null
    var connectFuture: ChannelFuture? = null

    /**
     * Volatile so a value written on the event loop thread is seen by other threads that read it.
     */
    @Volatile
    var channel: Channel? = null

    init {
        // Switches Netty's internal logging to java.util.logging process-wide, again on every
        // construction.
        InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE)
    }

    fun close() {
        try {
            // Only an active channel is closed; the call blocks until the close completes, so the
            // listener added after it runs at once.
            connectFuture?.channel()?.takeIf { it.isActive }?.apply {
                close().syncUninterruptibly().addListener(CloseOrStartListener(this@SocketEndpoint, 0))
            }
        } catch (e: Exception) {
            AppLog.error(e)
        }
        // Runs even when closing the channel failed; there is nothing to shut down while the group
        // is null.
        eventGroup?.shutdownGracefully()?.syncUninterruptibly()
    }

    abstract fun onReset()

    abstract fun onConnected()

    abstract fun onActive()

    open fun onError() {}

    /** Called before the connection is attempted. */
    open fun onInit() {}

    inner class ConnectionHandler : ChannelInboundHandlerAdapter() {
        override fun channelActive(ctx: ChannelHandlerContext) {
            super.channelActive(ctx)
            onActive()
        }

        override fun channelRegistered(ctx: ChannelHandlerContext) {
            super.channelRegistered(ctx)
            AppLog.info("connected client $channel")
            // Only the first registered channel becomes current; any channel registered while one
            // is held is closed at once, waiting for the close to finish.
            if (channel == null) {
                channel = ctx.channel()
                AppLog.info("client connected $channel")
                onConnected()
            } else {
                val closeFuture = ctx.close().syncUninterruptibly()
                AppLog.i("client close ${closeFuture.isSuccess}")
                if (closeFuture.isSuccess.not()) {
                    AppLog.w("client close failed ${closeFuture.cause()}")
                }
            }
        }

        override fun channelUnregistered(ctx: ChannelHandlerContext) {
            super.channelUnregistered(ctx)
            AppLog.info("client disconnected $channel")
            // Clearing the field lets the next registered channel be accepted as current.
            channel = null
            onReset()
        }

        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            super.exceptionCaught(ctx, cause)
            AppLog.error(cause)
            onError()
        }
    }

    /**
     * Forwards every outbound message unchanged with its original promise.
     */
    class WriteHandler() : ChannelOutboundHandlerAdapter() {
        override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
            ctx.write(msg, promise)
        }

    }
}
