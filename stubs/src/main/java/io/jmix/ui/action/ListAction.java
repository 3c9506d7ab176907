// Part of the host stand-in.
package io.jmix.ui.action;

import io.jmix.ui.component.Component;
import io.jmix.ui.component.ListComponent;

/** An action of a list component (a table); performed, it runs its listeners if it has any, else its own work. */
public class ListAction extends BaseAction {
    protected ListComponent<?> target;

    public ListAction(String id) {
        super(id);
    }

    @Override
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
        } else if (isEnabled()) {
            execute();
        }
    }

    protected void execute() {
    }

    public ListComponent<?> getTarget() {
        return target;
    }

    public void setTarget(ListComponent<?> target) {
        this.target = target;
    }
}
