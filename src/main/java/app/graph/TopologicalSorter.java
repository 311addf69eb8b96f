package app.graph;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

public final class TopologicalSorter {
    public final Object keyIndex;
    public final Object edges;
    public final Object order;
    public Object inProgress;

    // The type selects which set of containers backs the fields; any value other than 1 or 2 uses the sized stores.
    public TopologicalSorter(int type) {
        switch (type) {
            default: {
                this.keyIndex = new Store(256, 0);
                this.edges = new Store(256, 0);
                this.order = new Store(256, 0);
                this.inProgress = new Slot[32];
                break;
            }
            case 1: {
                this.keyIndex = new Store(10, 1);
                this.edges = new ArrayMap<>();
                this.order = new ArrayList<>();
                this.inProgress = new HashSet<>();
                break;
            }
            case 2: {
                this.keyIndex = new ArrayMap<>();
                this.edges = new SparseArray<>();
                this.order = new LongSparseArray<>();
                this.inProgress = new ArrayMap<>();
            }
        }
    }

    // Depth-first visit: adds a node's dependencies to the result before the node itself, failing on cycles.
    public final void visit(Object node, ArrayList result, HashSet visited) {
        // A node already placed in the result is finished, so reaching it again through another
        // path returns here before the cycle check.
        if (result.contains(node)) {
            return;
        }
        // Being in visited means the node is on the current path, so meeting it again is a cycle.
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);
        // Casting edges to ArrayMap means visit works only on a sorter built with type 1.
        ArrayList predecessors = (ArrayList) ((ArrayMap) this.edges).getOrDefault(node, null);

        if (predecessors != null) {
            int size = predecessors.size();
            for (int i = 0; i < size; i++) {
                visit(predecessors.get(i), result, visited);
            }
        }
        // Removed after its dependencies so visited holds only the current path.
        visited.remove(node);
        result.add(node);
    }
}
