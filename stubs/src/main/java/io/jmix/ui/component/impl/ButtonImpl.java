// Part of the host stand-in.
package io.jmix.ui.component.impl;

import io.jmix.ui.action.Action;
import io.jmix.ui.component.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ButtonImpl extends AbstractComponent<com.vaadin.ui.Component> implements Button {
    private Action action;
    private final List<Consumer<ClickEvent>> listeners = new ArrayList<>();

    /** A user's press: tells the listeners and performs the action, if the button is visible and enabled. */
    public void click() {
        if (!isVisible() || !isEnabled() || action != null && !action.isEnabled()) {
            throw new IllegalStateException(this + " cannot be pressed now");
        }
        ClickEvent event = new ClickEvent(this);
        new ArrayList<>(listeners).forEach(l -> l.accept(event));
        if (action != null) {
            action.actionPerform(this);
        }
    }

    @Override
    public String getCaption() {
        return super.getCaption() == null && action != null ? action.getCaption() : super.getCaption();
    }

    @Override
    public void setAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * The icon is ignored here; a Jmix button shows it.
     */
    @Override
    public void setIcon(String icon) {
    }


    @Override
    public void addClickListener(Consumer<ClickEvent> listener) {
        listeners.add(listener);
    }
}
