// Part of the host stand-in.
package io.jmix.ui.action.list;

import io.jmix.core.Metadata;
import io.jmix.ui.Screens;
import io.jmix.ui.action.ListAction;
import io.jmix.ui.model.CollectionContainer;
import io.jmix.ui.screen.StandardLookup;
import org.springframework.beans.factory.annotation.Autowired;

/** Opens the lookup of its table's entity; the items a user selects there are added to the table's container. */
public class AddAction extends ListAction {
    @Autowired
    private Screens screens;
    @Autowired
    private Metadata metadata;

    public AddAction(String id) {
        super(id);
        setCaption("Add");
    }

    @Override
    protected void execute() {
        add(target.getItems());
    }

    @SuppressWarnings("unchecked")
    private <E> void add(CollectionContainer<E> container) {
        StandardLookup<E> lookup = (StandardLookup<E>) screens.createLookup(metadata.getClass(container.getEntityClass()));
        lookup.setSelectHandler(items -> items.stream()
                .filter(item -> !container.getItems().contains(item))
                .forEach(container.getMutableItems()::add));
        lookup.show();
    }
}
