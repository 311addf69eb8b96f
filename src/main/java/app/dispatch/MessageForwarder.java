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
        MessageListener<Object> $handler = this.handler;

        // Exceptions from the handler, such as a failed cast in handle, are logged and swallowed
        // rather than thrown to the caller.
        try {
            Object msgObj = msg.message;
            $handler.handle(msgObj);
        }
        catch (Exception e) {
            AppLog.e(e);
            AppLog.d("message type mismatch " + e);
        }
    }
}
