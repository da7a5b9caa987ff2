package app.flow;

import java.util.Iterator;

import app.collections.EmptyIterators;

final class EmptyIterable implements FlowSource {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return EmptyIterators.INSTANCE;
    }

    private EmptyIterable() {
    }
}
