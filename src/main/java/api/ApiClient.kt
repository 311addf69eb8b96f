/*
 * Holds one OkHttpClient; the volatile instance stays null until something assigns it.
 */
package api

import okhttp3.OkHttpClient

/** The app's HTTP client, created once at start. */
class ApiClient(val client: OkHttpClient) {
    companion object {
        @Volatile
        var instance: ApiClient? = null
    }
}
