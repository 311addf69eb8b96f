package app.net

import app.connection.FrameEndpoint
import app.dispatch.MessageHub
import app.dispatch.MessageWrapper

open class HostRequest(host: String, port: Int) : FrameEndpoint(host, port) {
    /**
     * Both hooks send 8193. Only the flag tells init from connected.
     */
    override fun onInit() {
        MessageHub.instance.enqueue(MessageWrapper(8193, false))
    }

    override fun onConnected() {
        MessageHub.instance.enqueue(MessageWrapper(8193, true))
    }
}
