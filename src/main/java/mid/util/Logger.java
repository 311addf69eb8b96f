/*
 * Wraps Android logcat so that each message is prefixed with the calling thread and source
 * position. Every level method asks getCallerInfo for a prefix and joins it to the message with "
 * - ". It then sends the result to the matching Log call under tag.
 */
package mid.util;

import android.util.Log;

import java.io.Serializable;

/**
 * 日志
 */
public final class Logger {

    public Logger() {
        tag = "MID";
    }

    /**
     * Field initializers run before the constructor body, so this default is always replaced by
     * "MID" in the only constructor.
     */
    public String tag = "default";

    //<editor-fold defaultstate="collapsed" desc="日志">
    public static String getCallerInfo() {
        // Frames of Thread and of Logger are skipped, and native frames too, so the first frame
        // left is the code that called a level method, such as a store's writeMid. The result
        // shows thread name, thread id, file name and line number in brackets.
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null) return null;
        for (StackTraceElement element : stackTraceElements) {
            if (!element.isNativeMethod() && !element.getClassName().equals(Thread.class.getName())
                    && !element.getClassName().equals(Logger.class.getName())) {
                return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
                        + "): " + element.getFileName() + ":" + element.getLineNumber() + "]";
            }
        }

        // Reached when every frame was skipped; the level methods then log the bare message.
        return null;
    }

    public void debug(final String message) {
        String caller = getCallerInfo();
        String msg;
        if (caller == null) {
            msg = message.toString();
        } else {
            msg = caller + " - " + message;
        }

        Log.d(tag, msg);
    }

    public void error(final Serializable message) {
        String caller = getCallerInfo();
        String msg;
        if (caller == null) {
            msg = message.toString();
        } else {
            msg = caller + " - " + message;
        }

        Log.e(tag, msg);
    }

    public void warn(final String message) {
        String caller = getCallerInfo();
        String msg;
        if (caller == null) {
            msg = message.toString();
        } else {
            msg = caller + " - " + message;
        }

        Log.w(tag, msg);
    }

    public void info(final String message) {
        String caller = getCallerInfo();
        String msg;
        if (caller == null) {
            msg = message.toString();
        } else {
            msg = caller + " - " + message;
        }

        Log.i(tag, msg);
    }
    //</editor-fold>
}
