// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.component.Component;
import io.jmix.ui.component.ComponentContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A component holding others in order. */
public abstract class AbstractContainer extends AbstractComponent<com.vaadin.ui.Component> implements ComponentContainer {
    private final List<Component> components = new ArrayList<>();

    @Override
    public void add(Component component) {
        components.add(component);
    }

    @Override
    public void remove(Component component) {
        components.remove(component);
    }

    @Override
    public void removeAll() {
        components.clear();
    }

    @Override
    public Collection<Component> getComponents() {
        return Collections.unmodifiableList(components);
    }

    @Override
    public Component getComponent(String id) {
        for (Component component : getComponents()) {
            if (id.equals(component.getId())) {
                return component;
            }
            Component inner = component instanceof ComponentContainer ? ((ComponentContainer) component).getComponent(id) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Headless: only checks that the component is a child. */
    public void expand(Component component) {
        if (!components.contains(component)) {
            throw new IllegalArgumentException(component + " is not in " + this);
        }
    }

    /**
     * Spacing is ignored here; Jmix layouts pass it to their Vaadin layout.
     */
    public void setSpacing(boolean spacing) {
    }
}
