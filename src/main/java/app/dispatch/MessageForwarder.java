package app.dispatch;

/** Forwards {@link MessageWrapper} messages to a fixed {@link EventHandler} endpoint. */
public final class MessageForwarder implements MessageDispatcher {
    public final EventHandler handler;

    public MessageForwarder(EventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void deliver(MessageWrapper msg) {
        EventHandler $handler = this.handler;
        ParamChecks.NullChecks.checkParameter($handler, "$handler");
        ParamChecks.NullChecks.checkParameter(msg, "msg");

        // Exceptions from the handler, such as a failed cast in onEvent, are logged and swallowed
        // rather than thrown to the caller.
        try {
            Object msgObj = msg.message;
            $handler.onEvent(msgObj);
        }
        catch (Exception e) {
            Log2.AppLog.e(e);
            Log2.AppLog.d("message type mismatch " + e);
        }
    }
}
