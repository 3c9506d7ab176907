// Part of the host stand-in.
package io.jmix.ui.action;

import io.jmix.ui.component.Component;

import java.util.EventObject;

/** Something a user can perform, e.g. by a button. */
public interface Action {
    String getId();

    String getCaption();

    void setCaption(String caption);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void actionPerform(Component component);

    enum Status {
        NORMAL, PRIMARY
    }

    class ActionPerformedEvent extends EventObject {
        private final Component component;

        public ActionPerformedEvent(Action source, Component component) {
            super(source);
            this.component = component;
        }

        @Override
        public Action getSource() {
            return (Action) super.getSource();
        }

        public Component getComponent() {
            return component;
        }
    }
}
