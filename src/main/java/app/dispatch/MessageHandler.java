package app.dispatch;

import android.os.Handler;
import android.os.Message;

/**
 * Routes wrapped messages through {@link MessageHub} to its sender or receiver handler.
 */
public final class MessageHandler implements Handler.Callback {
    /**
     * 0 dispatches to MessageHub.senders, any other value to MessageHub.receivers.
     */
    public final int kind;

    public MessageHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (kind) {
            case 0: {
                Object obj = msg.obj;
                if (obj instanceof MessageWrapper) {
                    MessageHub.instance.dispatch(MessageHub.senders, (MessageWrapper) obj);
                }
                // Returns true even when obj is not a MessageWrapper, so such messages are
                // consumed and dropped, and the Handler's own handleMessage never runs.
                return true;
            }
            default: {
                Object obj = msg.obj;
                if (obj instanceof MessageWrapper) {
                    MessageHub.instance.dispatch(MessageHub.receivers, (MessageWrapper) obj);
                }
                return true;
            }
        }

    }
}
