/*
 * Handles the outcome of an NSD service resolve. On success it builds a HostRequest for the
 * resolved host and port, stores it in NsdDiscovery.endpoint and opens a Netty TCP connection to
 * it on a single-thread event loop. The request's onActive and onReset overrides tear down
 * discovery and report status through NsdDiscovery.statusCallback.
 */
package app.connection

import app.logging.AppLog

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.net.HostRequest
import io.netty.bootstrap.Bootstrap
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioSocketChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NsdResolver: NsdManager.ResolveListener {
    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                    AppLog.e("Resolve failed: $errorCode")
                }

                override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                    AppLog.i("Resolve Succeeded. $serviceInfo")

                    val hostAddress = serviceInfo.host.hostAddress
                    val hostRequest =
                            object : HostRequest(
                                hostAddress,
                                serviceInfo.port
                            ) {
                                // The reset runs in GlobalScope on Dispatchers.IO and is not
                                // awaited, so onHostFound can fire before the multicast lock and
                                // discovery are released.
                                override fun onActive() {
                                    GlobalScope.launch(Dispatchers.IO) {
                                        resetNsManager()
                                    }
                                    NsdDiscovery.statusCallback?.onHostFound(serviceInfo.host.hostAddress)
                                }

                                // The two launches are independent, so resetNsManager and
                                // stopNsManager may run in either order or at the same time.
                                // onStopped is called without waiting for either of them.
                                override fun onReset() {
                                    GlobalScope.launch(Dispatchers.IO) {
                                        resetNsManager()
                                    }
                                    GlobalScope.launch(Dispatchers.IO) {
                                        stopNsManager()
                                    }
                                    NsdDiscovery.statusCallback?.onStopped()

                                }
                            }
                    // The endpoint is published before connecting, so it stays set even when the
                    // connect below fails.
                    NsdDiscovery.endpoint = hostRequest

                    hostRequest.onInit()
                    // This must be assigned before the Bootstrap chain, because group() reads it.
                    hostRequest.eventGroup = NioEventLoopGroup(1)
                    try {
                            // syncUninterruptibly blocks this resolve callback until the connect
                            // finishes and rethrows a failed connect, which sends control to the
                            // catch block.
                            hostRequest.connectFuture =
                                Bootstrap()
                                    .channel(NioSocketChannel::class.java)
                                    .group(hostRequest.eventGroup)
                                    .remoteAddress(hostRequest.host, hostRequest.port)
                                    .option(ChannelOption.SO_REUSEADDR, true)
                                    .option(ChannelOption.SO_KEEPALIVE, true)
                                    .option(ChannelOption.TCP_NODELAY, true)
                                    .handler(PipelineInitializer(hostRequest))
                                    .connect()
                                    .syncUninterruptibly()
                                    .addListener(CloseOrStartListener(hostRequest, 1))
                    } catch (e: Exception) {
                        AppLog.i("failed to connect socket $e")
                        // This waits for the event loop to finish shutting down before the request
                        // is closed.
                        hostRequest.eventGroup?.shutdownGracefully()?.syncUninterruptibly()

                        hostRequest.close()
                    }
                }
            }
