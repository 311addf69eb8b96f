/*
 * Immutable touch sample: the coordinates and the press flag are final and set once.
 */
package app.gesture;

/** A touch from the head unit's screen, in its coordinates. */
public final class TouchEvent {
    public final int x;
    public final int y;
    public final boolean isDown;

    public TouchEvent(int x, int y, boolean isDown) {
        this.x = x;
        this.y = y;
        this.isDown = isDown;
    }
}
