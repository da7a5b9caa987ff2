package app.flow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.functions.FlowTransform;

public class FlowOperators {
    FlowOperators() {
    }

    /**
     * Each value of the source through transform, mapped only as it is read.
     */
    public static FlowSource transformFlow(final FlowSource flowSource, final FlowTransform transform) {
        return new FlowSource() {
            @Override
            public Iterator iterator() {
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

    public static List toList(FlowSource flowSource) {
        List list = new ArrayList();
        for (Iterator it = flowSource.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
