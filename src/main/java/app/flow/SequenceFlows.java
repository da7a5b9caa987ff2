package app.flow;

import java.util.Iterator;

import app.functions.SourceFunction;

class SequenceFlows {
    static FlowSource asFlow(final SourceFunction func) {
        return new FlowSource() {
            @Override
            public Iterator iterator() {
                return func.invoke();
            }
        };
    }
}
