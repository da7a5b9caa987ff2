/*
 * Builds sources from an existing iterator or from a seed and a step function. The first can be
 * walked only once. The second starts a new chain from the seed on every walk and stops at the
 * first null that transform returns.
 */
package app.flow;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

class IteratorFlows {
    /**
     * A source over one iterator: it can be walked once, a second walk throws.
     */
    static Sequence iteratorAsFlow(final Iterator it) {
        return new Sequence() {
            // Kept per source object; with iterator() being synchronized, only one of two
            // concurrent callers gets the iterator.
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
    static Sequence generateFlow(final Object seed, final Function1 transform) {
        if (seed == null) return EmptyIterable.INSTANCE;
        return new Sequence() {
            @Override
            public Iterator iterator() {
                // A new iterator, and so a new chain starting at seed, is made on each walk.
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
                        // transform runs one step ahead, when a value is taken, so hasNext only
                        // checks the stored value. Seed 1 with x -> x < 3 ? x + 1 : null yields 1,
                        // 2, 3 and then ends.
                        next = transform.invoke(value);
                        return value;
                    }
                };
            }
        };
    }
}
