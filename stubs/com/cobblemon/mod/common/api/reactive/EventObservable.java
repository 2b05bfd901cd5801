// Stand-in for Cobblemon's EventObservable: subscribers called in order for each posted event.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private final List<Function1<T, Unit>> handlers = new CopyOnWriteArrayList<>();

    /**
     * Ignores the priority, unlike Cobblemon, which orders handlers by it.
     */
    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        handlers.add(handler);
    }

    public void post(T event) {
        handlers.forEach(handler -> handler.invoke(event));
    }
}
