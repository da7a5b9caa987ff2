/*
 * Drains a Kotlin Sequence through a subclass-supplied suspending collectIterator, and emit is the
 * per-element hook that subclasses also supply.
 */
package app.flow;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

public abstract class FlowCollector {
    public abstract Object collectIterator(Iterator it, Continuation continuation);

    public abstract Object emit(Object obj, Continuation continuation);

    public final Object collect(Sequence flowSource, Continuation continuation) {
        Object collectIterator = collectIterator(flowSource.iterator(), continuation);
        // Passing the suspension marker back tells the caller to wait for resumption; any other
        // result is reported as Unit.
        return collectIterator == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collectIterator : Unit.INSTANCE;
    }
}
