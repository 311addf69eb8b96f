/*
 * A Pools.SimplePool subclass whose constructor passes only maxPoolSize on; the type argument is
 * not stored.
 */
package app.graph;

import androidx.core.util.Pools;

/**
 * A pool of at most maxPoolSize instances. The type is the TopologicalSorter type that built it;
 * every type pools alike.
 */
public final class Store<T> extends Pools.SimplePool<T> {

    public Store(int maxPoolSize, int type) {
        super(maxPoolSize);
    }
}
