/*
 * Exposes a given stream.Holder as the state that ResourceHolder.close shuts.
 */
package app.context

public class DirectResourceHolder(state: stream.Holder): app.context.ResourceHolder() {
	override val state: stream.Lifecycle = state
}
