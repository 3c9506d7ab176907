// Part of the host stand-in.
package io.jmix.ui.component;

import java.util.Collection;

/** A component holding others, in order. */
public interface ComponentContainer extends Component {
    void add(Component component);

    void remove(Component component);

    void removeAll();

    Collection<Component> getComponents();

    /** The component of that id among the children and their children, or null. */
    Component getComponent(String id);
}
