package app.dispatch;

import app.logging.AppLog;

/** Forwards {@link MessageWrapper} messages to a fixed {@link MessageListener} endpoint. */
public final class MessageForwarder implements MessageDispatcher {
    public final MessageListener<Object> handler;

    @SuppressWarnings("unchecked")
    public MessageForwarder(MessageListener<?> handler) {
        this.handler = (MessageListener<Object>) handler;
    }

    @Override
    public final void deliver(MessageWrapper msg) {
        // Exceptions from the handler, such as a failed cast in handle, are logged and swallowed
        // rather than thrown to the caller.
        try {
            handler.handle(msg.message);
        }
        catch (Exception e) {
            AppLog.e(e);
            AppLog.d("message type mismatch " + e);
        }
    }
}
