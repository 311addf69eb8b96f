package stream

import java.io.Closeable

/**
 * What a ResourceHolder keeps and closes.
 */
public interface Lifecycle : Closeable
