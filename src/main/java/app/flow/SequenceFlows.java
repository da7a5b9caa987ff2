/*
 * Turns a function into a source: each walk calls func anew and casts its result to Iterator.
 */
package app.flow;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;

class SequenceFlows {
    static Sequence asFlow(final Function0 func) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return (Iterator) func.invoke();
            }
        };
    }
}
