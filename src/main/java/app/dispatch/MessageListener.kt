/*
 * A receiver whose handle is called with each message of type T.
 */
package app.dispatch

/**
 * A handler registered as MessageListener<in T> may accept a supertype of T.
 */
interface MessageListener<T> {
    fun handle(msg: T)
}
