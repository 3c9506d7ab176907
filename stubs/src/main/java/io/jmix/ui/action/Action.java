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

    void actionPerform(Component component);

    enum Status {
        NORMAL, PRIMARY
    }

    class ActionPerformedEvent extends EventObject {
        public ActionPerformedEvent(Action source) {
            super(source);
        }
    }
}
