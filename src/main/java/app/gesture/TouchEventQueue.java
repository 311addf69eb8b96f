/*
 * A single static queue shared by all callers and bounded at 64 events; the private constructor
 * blocks instances.
 */
package app.gesture;

import java.util.concurrent.ArrayBlockingQueue;

/** Touch events from the head unit, waiting to be taken. */
public final class TouchEventQueue {
    public static final ArrayBlockingQueue<TouchEvent> touchEvents = new ArrayBlockingQueue<>(64);

    private TouchEventQueue() {
    }
}
