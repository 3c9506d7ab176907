// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.component.impl.AbstractComponent;

public final class ComponentsHelper {
    private ComponentsHelper() {
    }

    /** The Vaadin component that draws the given one. */
    public static com.vaadin.ui.Component getComposition(Component component) {
        return ((AbstractComponent<?>) component).getComposition();
    }
}
