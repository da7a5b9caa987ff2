/*
 * Wraps sources lazily and reads them out. transformFlow runs transform on each value only when
 * its iterator's next() is called. toList walks a source to its end and keeps every value in
 * order.
 */
package app.flow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public class FlowOperators {
    /**
     * The constructor is package-private, so code outside app.flow cannot create an instance; all
     * members are static.
     */
    FlowOperators() {
    }

    /**
     * Each value of the source through transform, mapped only as it is read.
     */
    public static Sequence transformFlow(final Sequence flowSource, final Function1 transform) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                // Each walk asks the source for a new iterator. A one-shot source such as
                // iteratorAsFlow therefore makes a second walk of the mapped source throw too.
                final Iterator source = flowSource.iterator();
                return new Iterator() {
                    @Override
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    @Override
                    public Object next() {
                        return transform.invoke(source.next());
                    }
                };
            }
        };
    }

    public static List toList(Sequence flowSource) {
        List list = new ArrayList();
        // Reads until hasNext is false, so a source with no end, such as generateFlow whose
        // transform never returns null, never returns from here.
        for (Iterator it = flowSource.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
