// Part of the host stand-in.
package io.jmix.ui.component.data.options;

import io.jmix.ui.component.data.Options;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Options given by caption. */
public class MapOptions<K, V> implements Options<V> {
    private final Map<K, V> items;

    public MapOptions(Map<K, V> items) {
        this.items = new LinkedHashMap<>(items);
    }

    public Map<K, V> getItemsCollection() {
        return items;
    }

    @Override
    public Stream<V> getOptions() {
        return items.values().stream();
    }
}
