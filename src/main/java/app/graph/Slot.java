package app.graph;

/**
 * An entry of the in-progress table of a TopologicalSorter built with the default type.
 */
public final class Slot {
}
