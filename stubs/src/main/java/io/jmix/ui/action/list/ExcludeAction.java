// Part of the host stand-in.
package io.jmix.ui.action.list;

import io.jmix.ui.action.ItemTrackingAction;

/** Takes the selected items out of its table's container, without removing the entities themselves. */
public class ExcludeAction extends ItemTrackingAction {
    public ExcludeAction(String id) {
        super(id);
        setCaption("Exclude");
    }

    @Override
    protected void execute() {
        target.getItems().getMutableItems().removeAll(target.getSelected());
    }
}
