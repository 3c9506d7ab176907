// Part of the host stand-in.
package io.jmix.ui.component.data.datagrid;

import io.jmix.ui.component.data.DataGridItems;
import io.jmix.ui.model.CollectionContainer;

/** The items of a collection container. */
public class ContainerDataGridItems<E> implements DataGridItems<E> {
    private final CollectionContainer<E> container;

    public ContainerDataGridItems(CollectionContainer<E> container) {
        this.container = container;
    }

    @Override
    public CollectionContainer<E> getContainer() {
        return container;
    }
}
