/*
 * Netty future listener that logs how an endpoint operation ended: a close when built with type 0,
 * a server start for any other type. Host and port are read from the owning endpoint only when the
 * future completes, so the log shows the values it holds at that moment.
 */
package app.connection;

import app.logging.AppLog;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

public final class CloseOrStartListener implements GenericFutureListener<Future<? super Void>> {

    // 0 reports a close, anything else a server start
    public final int type;

    public final SocketEndpoint owner;

    public CloseOrStartListener(SocketEndpoint socketEndpoint, int type) {
        this.type = type;
        owner = socketEndpoint;
    }

    @Override
    public final void operationComplete(Future<? super Void> future) {
        switch (type) {
            case 0:
                final boolean success = future.isSuccess();
                final int port = owner.port;
                final String host = owner.host;
                if (success) {
                    AppLog.log("close success " + host + ' ' + port);
                } else {
                    AppLog.log("failed to close " + host + ' ' + port);
                }
                break;
            default:
                if (future.isSuccess()) {
                    AppLog.log("server started " + owner.host + ' ' + owner.port);
                } else {
                    // A failed start logs only the cause, without host or port.
                    final Throwable cause = future.cause();
                    AppLog.log("failed to start server " + cause);
                }
                break;
        }
    }
}
