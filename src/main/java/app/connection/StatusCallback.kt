/*
 * Receives two discovery events: a stop notice and a found host string.
 */
package app.connection

interface StatusCallback {
    fun onStopped()
    fun onHostFound(host: String)
}
