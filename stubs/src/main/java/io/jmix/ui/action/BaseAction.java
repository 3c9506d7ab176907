// Part of the host stand-in.
package io.jmix.ui.action;

import io.jmix.ui.component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** An action that, when enabled and performed, tells its listeners. */
public class BaseAction extends AbstractAction {
    private final List<Consumer<ActionPerformedEvent>> listeners = new ArrayList<>();

    public BaseAction(String id) {
        super(id);
    }

    @Override
    public void actionPerform(Component component) {
        if (isEnabled()) {
            ActionPerformedEvent event = new ActionPerformedEvent(this);
            new ArrayList<>(listeners).forEach(l -> l.accept(event));
        }
    }

    protected boolean hasActionPerformedListeners() {
        return !listeners.isEmpty();
    }

    public void addActionPerformedListener(Consumer<ActionPerformedEvent> listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseAction> T withCaption(String caption) {
        setCaption(caption);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseAction> T withDescription(String description) {
        // AbstractAction's setDescription and setIcon have empty bodies in this stub, so the
        // description and icon given here are dropped, while Jmix actions keep them.
        setDescription(description);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseAction> T withIcon(String icon) {
        setIcon(icon);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseAction> T withHandler(Consumer<ActionPerformedEvent> handler) {
        addActionPerformedListener(handler);
        return (T) this;
    }
}
