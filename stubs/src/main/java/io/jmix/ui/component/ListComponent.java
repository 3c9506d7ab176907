// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.action.Action;
import io.jmix.ui.model.CollectionContainer;

import java.util.Collection;
import java.util.Set;

/** A component listing the items of a collection container, with selection and actions. */
public interface ListComponent<E> extends Component {
    CollectionContainer<E> getItems();

    void setItems(CollectionContainer<E> container);

    Set<E> getSelected();

    E getSingleSelected();

    void setSelected(E item);

    void setSelected(Collection<E> items);

    Action getAction(String id);

    void addAction(Action action);
}
