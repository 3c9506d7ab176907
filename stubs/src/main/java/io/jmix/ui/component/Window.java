// Part of the host stand-in.
package io.jmix.ui.component;

import io.jmix.ui.action.Action;

/** The root component of a screen, with the screen's actions. */
public interface Window extends ComponentContainer {
    void expand(Component component);

    void addAction(Action action);

    Action getAction(String id);
}
