// Part of the host stand-in.
package io.jmix.ui.component.data;

import io.jmix.ui.model.CollectionContainer;

/** The items of a data grid. */
public interface DataGridItems<E> {
    CollectionContainer<E> getContainer();
}
