package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Buffers published events until enablePublishingAndFlushPending() is called, then hands each
 * event to every handler registered for that exact event type, on the executor given with that
 * handler.
 */
class EventBus implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    /**
     * Inner maps are concurrent so publish can iterate them after releasing the lock while
     * subscribe and unsubscribe modify them.
     */
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    /**
     * Non-null while buffering. enablePublishingAndFlushPending() sets it to null, and from then on
     * publish dispatches immediately.
     */
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the live entry set rather than a copy, so handlers added or removed during dispatch
     * may or may not be seen. A type with no handlers gets an empty set. Only an exact type match
     * is looked up.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(Event<?> event) {
        Queue<Event<?>> queue;
        Preconditions.checkNotNull(event);
        // The check and the enqueue share the lock with the swap in
        // enablePublishingAndFlushPending(), so every event is either queued before the swap or
        // dispatched after it, never lost.
        synchronized (this) {
            queue = this.pendingEvents;
            if (queue != null) {
                queue.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock, so a slow executor does not hold up subscribe or other
        // publishers.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
        }
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Registering the same handler again for a type replaces its executor, so it is still
        // called once per event.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.handlerMap.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(type);
            handlers.remove(handler);
            // Removing the last handler drops the type's map.
            if (handlers.isEmpty()) {
                this.handlerMap.remove(type);
            }
        }
    }

    /**
     * Flushes buffered events in publish order. Only the first call flushes; later calls find
     * nothing. Events published during the flush go straight out and may run before queued ones
     * still waiting.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue;
        synchronized (this) {
            queue = null;
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Once the field is cleared, no other thread can reach the queue, so it is
                // iterated without the lock.
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
