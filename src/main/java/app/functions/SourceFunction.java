package app.functions;

import java.util.Iterator;

/**
 * Makes a fresh iterator each time it is called.
 */
public interface SourceFunction {
    Iterator invoke();
}
