// Part of the host stand-in.
package io.jmix.ui.component.data.options;

import io.jmix.ui.component.data.Options;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class ListOptions<I> implements Options<I> {
    private final List<I> items;

    public ListOptions(Collection<I> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Stream<I> getOptions() {
        return items.stream();
    }
}
