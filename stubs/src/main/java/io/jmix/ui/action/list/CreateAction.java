// Part of the host stand-in.
package io.jmix.ui.action.list;

import io.jmix.ui.ScreenBuilders;
import io.jmix.ui.action.ListAction;
import org.springframework.beans.factory.annotation.Autowired;

/** Opens the editor of a new entity of its table; a committed one is added to the table. */
public class CreateAction extends ListAction {
    @Autowired
    private ScreenBuilders screenBuilders;

    public CreateAction(String id) {
        super(id);
        setCaption("Create");
    }

    @Override
    protected void execute() {
        screenBuilders.editor(target).newEntity().build().show();
    }
}
