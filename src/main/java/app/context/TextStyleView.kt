/*
 * Subclasses graphics.TypefaceBase without adding or overriding any members.
 */
package app.context

public class TextStyleView: graphics.TypefaceBase() {
}
