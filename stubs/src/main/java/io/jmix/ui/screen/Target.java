// Part of the host stand-in.
package io.jmix.ui.screen;

/** What a @Subscribe method listens to: a component or action, a data container, the DataContext, the parent screen. */
public enum Target {
    COMPONENT, DATA_CONTAINER, DATA_CONTEXT, PARENT_CONTROLLER
}
