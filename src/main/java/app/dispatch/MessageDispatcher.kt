/*
 * Defines the one delivery callback that MessageHub.dispatch invokes for each registered target.
 */
package app.dispatch

interface MessageDispatcher {
    fun deliver(msg: MessageWrapper)
}
