package stream

/**
 * The state that DirectResourceHolder is built on.
 */
public interface Holder : Lifecycle
