/*
 * Static entry points that build and consume Kotlin Sequences. Each call delegates to
 * SequenceFlows, IteratorFlows or FlowOperators, so callers need only this one class, which
 * subclasses FlowOperators and adds no state.
 */
package app.flow;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public abstract class FlowsKt extends FlowOperators {
    public static Sequence asFlow(Function0 func) {
        return SequenceFlows.asFlow(func);
    }

    public static Sequence iteratorAsFlow(Iterator it) {
        return IteratorFlows.iteratorAsFlow(it);
    }

    public static Sequence generateFlow(Object seed, Function1 transform) {
        return IteratorFlows.generateFlow(seed, transform);
    }

    public static Sequence transformFlow(Sequence flowSource, Function1 transform) {
        return FlowOperators.transformFlow(flowSource, transform);
    }

    public static List toList(Sequence flowSource) {
        return FlowOperators.toList(flowSource);
    }
}
