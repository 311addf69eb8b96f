package app.connection

suspend fun resetNsManager() {

                // shut down the multicast lock; release it only while it is held
                if (NsdDiscovery.multicastLock?.isHeld == true) {

                    NsdDiscovery.multicastLock?.release()

                }

                NsdDiscovery.multicastLock = null


                    // disable discovery
                    NsdDiscovery.discoveryListener?.let { NsdDiscovery.nsdManager.stopServiceDiscovery(it) }
                // Clearing the listener stops a repeated reset from calling stopServiceDiscovery
                // on it twice.
                NsdDiscovery.discoveryListener = null

            }
