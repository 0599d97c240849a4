/*
 * Holds a per-thread stack of TP sources: callers push before an action that grants TP and pop
 * after it, and current reports the innermost one, so nested pushes restore the outer source.
 */
package com.norlevex.dbcorganicprogression.progression;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TPSourceTracker {
    // Per-thread stack of active TP sources; the innermost pushed source is the current one
    private static final ThreadLocal<Deque<TPSource>> SOURCES = new ThreadLocal<Deque<TPSource>>() {
        @Override
        protected Deque<TPSource> initialValue() {
            return new ArrayDeque<>();
        }
    };

    private TPSourceTracker() {
    }

    public static TPSource current() {
        Deque<TPSource> stack = SOURCES.get();
        // An empty stack yields UNKNOWN, never null.
        return stack.isEmpty() ? TPSource.UNKNOWN : stack.peek();
    }

    public static void push(TPSource source) {
        SOURCES.get().push(source);
    }

    public static void pop() {
        Deque<TPSource> stack = SOURCES.get();
        // An unmatched pop is ignored instead of throwing.
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }
}
