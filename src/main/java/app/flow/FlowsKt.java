package app.flow;

import app.functions.FlowTransform;
import app.functions.SourceFunction;

import java.util.Iterator;
import java.util.List;

public abstract class FlowsKt extends FlowOperators {
    public static FlowSource asFlow(SourceFunction func) {
        return SequenceFlows.asFlow(func);
    }

    public static FlowSource iteratorAsFlow(Iterator it) {
        return IteratorFlows.iteratorAsFlow(it);
    }

    public static FlowSource generateFlow(Object seed, FlowTransform transform) {
        return IteratorFlows.generateFlow(seed, transform);
    }

    public static FlowSource transformFlow(FlowSource flowSource, FlowTransform transform) {
        return FlowOperators.transformFlow(flowSource, transform);
    }

    public static List toList(FlowSource flowSource) {
        return FlowOperators.toList(flowSource);
    }
}
