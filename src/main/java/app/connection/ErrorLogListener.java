/*
 * Netty future listener that passes the failure cause of a completed operation to AppLog.error and
 * stays silent on success.
 */
package app.connection;

import app.logging.AppLog;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

public final class ErrorLogListener implements GenericFutureListener<Future<? super Void>> {

    @Override
    public final void operationComplete(Future<? super Void> future) {
        if (!future.isSuccess()) {
            final Throwable cause = future.cause();
            AppLog.error(cause);
        }
    }
}
