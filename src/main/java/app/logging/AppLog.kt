/*
 * Static logging entry points that all forward to Timber: log and info map to i, error maps to
 * e(t), and logError maps to e. Output appears only through whatever Timber trees have been
 * planted.
 */
package app.logging

import timber.log.Timber

/**
 * The app's one logging facade, over Timber.
 */
object AppLog {
    @JvmStatic fun d(msg: String) = Timber.d(msg)
    @JvmStatic fun i(msg: String) = Timber.i(msg)
    @JvmStatic fun w(msg: String) = Timber.w(msg)
    @JvmStatic fun e(msg: String) = Timber.e(msg)
    @JvmStatic fun e(t: Throwable) = Timber.e(t)
    @JvmStatic fun log(msg: String) = i(msg)
    @JvmStatic fun info(msg: String) = i(msg)
    @JvmStatic fun error(t: Throwable) = e(t)
    @JvmStatic fun logError(msg: String) = e(msg)
    @JvmStatic fun logError(t: Throwable) = e(t)
}
