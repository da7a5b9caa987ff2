package app.flow;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.functions.FlowTransform;

class IteratorFlows {
    /**
     * A source over one iterator: it can be walked once, a second walk throws.
     */
    static FlowSource iteratorAsFlow(final Iterator it) {
        return new FlowSource() {
            private boolean used = false;

            @Override
            public synchronized Iterator iterator() {
                if (used) throw new IllegalStateException("This flow can be iterated only once.");
                used = true;
                return it;
            }
        };
    }

    /**
     * seed, transform(seed), transform(transform(seed)), ... up to the first null.
     */
    static FlowSource generateFlow(final Object seed, final FlowTransform transform) {
        if (seed == null) return EmptyIterable.INSTANCE;
        return new FlowSource() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    private Object next = seed;

                    @Override
                    public boolean hasNext() {
                        return next != null;
                    }

                    @Override
                    public Object next() {
                        if (next == null) throw new NoSuchElementException();
                        Object value = next;
                        next = transform.invoke(value);
                        return value;
                    }
                };
            }
        };
    }
}
