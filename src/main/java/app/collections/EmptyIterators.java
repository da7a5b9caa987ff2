package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The iterator over no values.
 */
public final class EmptyIterators implements Iterator {
    public static final EmptyIterators INSTANCE = new EmptyIterators();

    private EmptyIterators() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
