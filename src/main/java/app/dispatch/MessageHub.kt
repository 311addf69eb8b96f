/*
 * Routes MessageWrapper objects to listeners registered per message id, in separate receiver and
 * sender registries. Each listener is stored wrapped in a MessageForwarder, and dispatch calls
 * deliver on every forwarder under the message's id. Incoming and outgoing messages are posted to
 * two background handler threads instead of being delivered on the caller's thread.
 */
package app.dispatch

import app.logging.AppLog

import android.os.Handler
import android.os.HandlerThread
import core.ActivityCallback
import java.util.concurrent.ConcurrentHashMap

object MessageHub {
    /** The hub itself, for callers that reach it as a singleton. */
    @JvmField val instance = this
    /**
     * Message id to listener map, each listener paired with its forwarder; unregister removes
     * entries only from this registry.
     */
    @JvmField val receivers = ConcurrentHashMap<Int, MutableMap<MessageListener<*>, MessageDispatcher>>()
    @JvmField val senders = ConcurrentHashMap<Int, MutableMap<MessageListener<*>, MessageDispatcher>>()
    /**
     * createAsync keeps its messages from being held behind synchronization barriers on this
     * looper.
     */
    private val receiverHandler: Handler = Handler.createAsync(HandlerThread("ReceiverMessageHubThread").apply { start() }.looper, MessageHandler(1))
    private val senderHandler: Handler = Handler.createAsync(HandlerThread("SenderMessageHubThread").apply { start() }.looper, MessageHandler(0))

    fun addHandler(
        msgHandlers: ConcurrentHashMap<Int, MutableMap<MessageListener<*>, MessageDispatcher>>,
        id: Int,
        handler: MessageListener<*>
    ): Boolean {
        // Reuses the id's map or creates one; writing it back every time covers the newly created
        // case.
        var map = msgHandlers[id]
        if (null == map) {
            map = ConcurrentHashMap()
        }
        // Registering the same listener again replaces its forwarder, so a second register(0x903,
        // l) logs that it is already registered.
        val oldValue = map.put(handler, MessageForwarder(handler))
        msgHandlers[id] = map
        return oldValue == null
    }

    @JvmStatic
    fun enqueueOut(msg: MessageWrapper) {
        // Message code 2 goes to the sender looper; enqueueIn posts code 1 to the receiver looper.
        with(senderHandler.obtainMessage(2)) {
            isAsynchronous = true
            obj = msg
            senderHandler.sendMessage(this)
        }
    }

    fun enqueueIn(msg: MessageWrapper) {
        with(receiverHandler.obtainMessage(1)) {
            isAsynchronous = true
            obj = msg
            receiverHandler.sendMessage(this)
        }
    }

    fun dispatch(handlers: ConcurrentHashMap<Int, MutableMap<MessageListener<*>, MessageDispatcher>>, msg: MessageWrapper) {
        val targets = handlers[msg.id]
        // A missing or empty map only logs the id in hex, e.g. 2307 logs 903.
        if (targets != null && targets.isNotEmpty()) {
            targets.values.forEach { target -> target.deliver(msg) }
        } else {
            AppLog.info("no handler registered for ${Integer.toHexString(msg.id)}")
        }
    }

    @Synchronized
    fun <T> unregister(id: Int, msgHandler: MessageListener<in T>) {
        // Takes the same monitor that @Synchronized already holds.
        val removed = synchronized(this) {
            // True only if the listener was present under this id.
            receivers[id]?.takeIf { it[msgHandler] != null }?.remove(msgHandler) != null
        }
        AppLog.info("receiver removed $removed for msg ${Integer.toHexString(id)}")
    }

    @Synchronized
    fun subscribe(msgId: Int, handler: ActivityCallback) {
        if (!addHandler(senders, msgId, handler)) {
            AppLog.info("$msgId has already registered a sender")
        }
    }

    @Synchronized
    fun <T> register(id: Int, msgHandler: MessageListener<in T>) {
        if (!addHandler(receivers, id, msgHandler)) {
            AppLog.info("$id has already registered a receiver")
        }
    }
}
