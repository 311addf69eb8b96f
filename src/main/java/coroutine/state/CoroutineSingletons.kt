/*
 * Defines three fixed marker constants, whose order sets ordinals 0, 1 and 2.
 */
package coroutine.state

public enum class CoroutineSingletons {
	COROUTINE_SUSPENDED, UNDECIDED, RESUMED
}
