// Part of the host stand-in.
package io.jmix.ui.action.list;

import io.jmix.ui.action.ItemTrackingAction;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.model.DataContext;

import java.util.ArrayList;

/** Removes the selected entities of its table from its container and its screen's DataContext, and commits. */
public class RemoveAction extends ItemTrackingAction {
    public RemoveAction(String id) {
        super(id);
        setCaption("Remove");
    }

    @Override
    protected void execute() {
        remove(target.getItems());
    }

    /**
     * No confirmation here, unlike Jmix's default dialog.
     */
    private <E> void remove(CollectionContainer<E> container) {
        DataContext dataContext = container.getDataContext();
        for (Object entity : new ArrayList<>(target.getSelected())) {
            container.getMutableItems().remove(entity);
            dataContext.remove(entity);
        }
        dataContext.commit();
    }
}
