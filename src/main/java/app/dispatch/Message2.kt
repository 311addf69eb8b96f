package app.dispatch

/**
 * A handler registered as Message<in T> may accept a supertype of T.
 */
interface Message<T> {
    fun handle(msg: T)
}
