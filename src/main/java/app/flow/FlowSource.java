package app.flow;

import java.util.Iterator;

/**
 * A lazy sequence of values: each call of iterator() walks it from the start.
 */
public interface FlowSource {
    Iterator iterator();
}
