/*
 * Closes NsdDiscovery's endpoint when one is set.
 */
package app.connection

/**
 * Does nothing when no discovery session has been set.
 */
suspend fun stopNsManager() {
            NsdDiscovery.endpoint?.close()
}
