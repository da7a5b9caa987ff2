package app.flow;

import java.util.Iterator;

import app.core.UnitValue;
import app.coroutines.Continuation;
import app.intrinsics.CoroutineSuspend;

public abstract class FlowCollector {
    public abstract Object collectIterator(Iterator it, Continuation continuation);

    public abstract Object emit(Object obj, Continuation continuation);

    public final Object collect(FlowSource flowSource, Continuation continuation) {
        Object collectIterator = collectIterator(flowSource.iterator(), continuation);
        return collectIterator == CoroutineSuspend.suspendedMarker() ? collectIterator : UnitValue.INSTANCE;
    }
}
