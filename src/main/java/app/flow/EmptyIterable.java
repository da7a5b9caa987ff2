/*
 * A stateless, empty Kotlin Sequence singleton whose iterator is Kotlin's shared empty iterator,
 * so iteration ends at once.
 */
package app.flow;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;
import kotlin.sequences.Sequence;

final class EmptyIterable implements Sequence {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    private EmptyIterable() {
    }
}
