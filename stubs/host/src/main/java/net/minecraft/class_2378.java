// Stand-in for Minecraft 1.21's Registry (class_2378): entries by identifier. A registry made with a default
// gives an entry for every identifier asked for, made once. Registering an id again replaces its entry, so
// that the mod can be started more than once in one process. In Java, so that get() hands Kotlin callers a
// platform type, null where nothing is registered, as the game's registry does.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final Supplier<? extends T> byDefault;

    public class_2378() {
        this(null);
    }

    public class_2378(Supplier<? extends T> byDefault) {
        this.byDefault = byDefault;
    }

    /** get(id). */
    public T method_10223(class_2960 id) {
        T entry = entries.get(id);
        if (entry == null && byDefault != null) {
            entry = byDefault.get();
            // Keeps the new entry under id; the game's defaulted registry returns its default,
            // adding nothing.
            entries.put(id, entry);
        }
        return entry;
    }

    /** getId(entry). */
    public class_2960 method_10221(T entry) {
        for (Map.Entry<class_2960, T> e : entries.entrySet()) {
            if (e.getValue() == entry) return e.getKey();
        }
        return null;
    }

    /** containsId(id). */
    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    /** register(registry, id, entry). */
    public static <V, E extends V> E method_10230(class_2378<V> registry, class_2960 id, E entry) {
        registry.entries.put(id, entry);
        return entry;
    }
}
