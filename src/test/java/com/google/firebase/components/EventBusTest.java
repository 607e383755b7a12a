/*
 * Tests an EventBus that holds published events until enablePublishingAndFlushPending is called,
 * then hands each event to the handlers subscribed for exactly its type. Each handler runs through
 * the executor given at subscription, or through the bus default when none is given. The tagged
 * executor records its tag before running its task, so the shared got list shows which executor
 * carried each delivery and in what order.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;

public class EventBusTest {

    private final List<String> got = new ArrayList<>();

    private Executor tagged(String tag) {
        return r -> {
            got.add(tag);
            r.run();
        };
    }

    @Test
    public void bufferedEventsReachTheirTypesHandlersInOrderUntilUnsubscribed() {
        EventBus bus = new EventBus(tagged("default"));
        EventHandler<String> text = e -> got.add("text " + e.getPayload());
        bus.subscribe(String.class, text);
        bus.subscribe(Integer.class, tagged("own"), e -> got.add("number " + e.getPayload()));
        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(Integer.class, 1));
        bus.publish(new Event<>(String.class, "b"));
        // Nothing is delivered before publishing is enabled; all three events are held.
        assertEquals(0, got.size());

        bus.enablePublishingAndFlushPending();
        // Flushing delivers the held events in publish order: each String event goes through the
        // default executor and the Integer event through its own.
        assertEquals(Arrays.asList("default", "text a", "own", "number 1", "default", "text b"), got);
        got.clear();
        bus.publish(new Event<>(String.class, "c"));
        assertEquals(Arrays.asList("default", "text c"), got);

        bus.unsubscribe(String.class, text);
        bus.publish(new Event<>(String.class, "d"));
        // After unsubscribing, d reaches no handler, so got keeps only the entries from c.
        assertEquals(Arrays.asList("default", "text c"), got);
    }

    @Test
    public void onlyExactTypesMatchAndResubscribingReplacesTheExecutor() {
        EventBus bus = new EventBus(tagged("default"));
        EventHandler<Object> any = e -> got.add("any " + e.getPayload());
        bus.subscribe(CharSequence.class, any);
        // Subscribing the same handler to the same type again still gives one delivery, now
        // through the again executor, as the later assertion shows.
        bus.subscribe(CharSequence.class, tagged("again"), any);
        bus.enablePublishingAndFlushPending();
        // A second enable call adds no duplicate deliveries.
        bus.enablePublishingAndFlushPending();
        // The String event never reaches the CharSequence handler, because matching is on the
        // exact class and not on supertypes.
        bus.publish(new Event<>(String.class, "s"));
        bus.publish(new Event<>(CharSequence.class, "c"));
        assertEquals(Arrays.asList("again", "any c"), got);

        // Unsubscribing from a type the handler never joined passes without error.
        bus.unsubscribe(Integer.class, any);
        bus.unsubscribe(CharSequence.class, any);
        // Resubscribing without an executor falls back to the default one.
        bus.subscribe(CharSequence.class, any);
        got.clear();
        bus.publish(new Event<>(CharSequence.class, "d"));
        assertEquals(Arrays.asList("default", "any d"), got);
    }
}
