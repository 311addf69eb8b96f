package app.context

import java.io.Closeable

public abstract class ResourceHolder : Closeable {
	public companion object Marker

	abstract val state: stream.Lifecycle

	// Closes the state quietly: runtime exceptions propagate, checked ones are ignored.
	final override fun close() {
		val closeable: Closeable = state
		try {
			closeable.close()
		} catch (e: RuntimeException) {
			// Rethrown first, since the broader Exception clause below would otherwise swallow it.
			throw e
		} catch (e: Exception) {
		}
	}
}
