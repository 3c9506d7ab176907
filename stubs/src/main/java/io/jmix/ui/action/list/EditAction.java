// Part of the host stand-in.
package io.jmix.ui.action.list;

import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.ItemTrackingAction;
import io.jmix.ui.component.ListComponent;
import org.springframework.beans.factory.annotation.Autowired;

/** Opens the editor of the selected entity of its table; a committed one replaces it in the table. */
public class EditAction extends ItemTrackingAction {
    @Autowired
    private ScreenBuilders screenBuilders;

    public EditAction(String id) {
        super(id);
        setCaption("Edit");
    }

    @Override
    protected void execute() {
        edit(target);
    }

    private <E> void edit(ListComponent<E> list) {
        screenBuilders.editor(list).editEntity(list.getSingleSelected()).build().show();
    }
}
