/*
 * Reports connection state to MessageHub as message 8193: false when the endpoint initializes,
 * true once it connects.
 */
package app.net

import app.connection.FrameEndpoint
import app.dispatch.MessageHub
import app.dispatch.MessageWrapper

abstract class HostRequest(host: String, port: Int) : FrameEndpoint(host, port) {
    override fun onInit() {
        MessageHub.enqueueIn(MessageWrapper(8193, false))
    }

    override fun onConnected() {
        MessageHub.enqueueIn(MessageWrapper(8193, true))
    }
}
