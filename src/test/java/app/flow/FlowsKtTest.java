/*
 * Unit tests for the FlowsKt helpers, which Java sees as raw Sequence objects and untyped lambdas,
 * hence the casts. They check that asFlow calls its iterator factory once per walk, that a flow
 * over one iterator can be walked only once, that generateFlow stops at the first null and gives
 * the shared EmptyIterable for a null seed, and that transformFlow maps only as items are pulled.
 * The last test checks how FlowCollector.collect turns its collector's answer into Unit or the
 * suspension marker.
 */
package app.flow;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class FlowsKtTest {

    @Test
    public void asFlowAsksForAFreshIteratorEachTime() {
        // A one-element array lets the lambda count calls, since a local int can't be changed from
        // inside it.
        int[] calls = {0};
        Sequence source = FlowsKt.asFlow(() -> {
            calls[0]++;
            return Arrays.asList(1, 2, 3).iterator();
        });
        assertEquals(Arrays.asList(1, 2, 3), FlowsKt.toList(source));
        assertEquals(Arrays.asList(1, 2, 3), FlowsKt.toList(source));
        // Each toList started its own walk, so the factory ran once per walk: two.
        assertEquals(2, calls[0]);
    }

    @Test
    public void iteratorAsFlowCanBeWalkedOnlyOnce() {
        Sequence source = FlowsKt.iteratorAsFlow(Arrays.asList("a", "b").iterator());
        assertEquals(Arrays.asList("a", "b"), FlowsKt.toList(source));
        try {
            // The single iterator was used up by the first walk, so asking again must throw
            // IllegalStateException.
            source.iterator();
            fail("a second walk must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void generateFlowRunsUntilTheFirstNull() {
        // Trace: 1 gives 2, 2 gives 4, 4 gives 8, and at 8 the function answers null, so 8 is the
        // last item.
        Sequence powers = FlowsKt.generateFlow(1, v -> (Integer) v < 8 ? (Integer) v * 2 : null);
        assertEquals(Arrays.asList(1, 2, 4, 8), FlowsKt.toList(powers));
        assertSame(EmptyIterable.INSTANCE, FlowsKt.generateFlow(null, v -> v));
        assertEquals(Collections.emptyList(), FlowsKt.toList(FlowsKt.generateFlow(null, v -> v)));
    }

    @Test
    public void transformFlowMapsLazily() {
        int[] mapped = {0};
        Sequence doubled = FlowsKt.transformFlow(FlowsKt.asFlow(() -> Arrays.asList(1, 2, 3).iterator()), v -> {
            mapped[0]++;
            return (Integer) v * 2;
        });
        Iterator it = doubled.iterator();
        // Getting the iterator maps nothing; the first next() maps exactly one item.
        assertEquals(0, mapped[0]);
        assertEquals(2, it.next());
        assertEquals(1, mapped[0]);
        // toList starts a fresh walk, so all three items come out even after the first was pulled
        // above.
        assertEquals(Arrays.asList(2, 4, 6), FlowsKt.toList(doubled));
    }

    /**
     * Test collector that drains whatever iterator collect hands it into seen and answers a chosen
     * value; it never touches the continuation, so null is passed for it.
     */
    private static class Collector extends FlowCollector {
        final Object answer;
        List<Object> seen;

        Collector(Object answer) {
            this.answer = answer;
        }

        @Override
        public Object collectIterator(Iterator it, Continuation continuation) {
            seen = new java.util.ArrayList<>();
            it.forEachRemaining(seen::add);
            return answer;
        }

        @Override
        public Object emit(Object obj, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }

    @Test
    public void collectHandsOverTheIteratorAndAnswersUnitOrSuspended() {
        Sequence source = FlowsKt.asFlow(() -> Arrays.asList(5, 6).iterator());
        Collector done = new Collector("anything");
        // Any answer other than the suspension marker comes back as Unit, so "anything" turns into
        // Unit.INSTANCE.
        assertSame(Unit.INSTANCE, done.collect(source, null));
        assertEquals(Arrays.asList(5, 6), done.seen);
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // The marker itself is passed through, so a collector that suspends leaves collect
        // suspended too.
        assertSame(suspended, new Collector(suspended).collect(source, null));
    }
}
