package app.connection

interface StatusCallback {
    fun onReady()
    fun onError(msg: String)
}
