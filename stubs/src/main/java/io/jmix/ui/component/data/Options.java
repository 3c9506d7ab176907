// Part of the host stand-in.
package io.jmix.ui.component.data;

import java.util.stream.Stream;

/** The options of a component. */
public interface Options<I> {
    Stream<I> getOptions();
}
